/*
 * Drives the me tab, the settings screen, the edit-profile screen with its real-name and
 * bind-phone dialogs, and the admin export rows, checking results against StubServer. Most tests
 * start the main activity, reach a screen by posting an ActionEvent or tapping a row, and wait on
 * a condition before asserting. Tests that change server data keep the old value and put it back
 * in finally. The static helpers find shown dialogs by view id or by text, open settings or the
 * edit screen once their data has loaded, tap settings rows by their question and read the CSV
 * file that an export shares.
 */
package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.mygold.EditProfileActivity;
import com.obbevel.mygold.PrivacyConfigActivity;
import com.obbevel.mygold.my.MessageActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.ArrayList;

import events.ActionEvent;

import android.view.View;
import android.widget.ListView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.my.MyProfileVipFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ProfileTest {

    /** The me tab shows the logged-in account and, for a user who is not VIP, the buy block. */
    @Test
    public void meTabShowsTheUserAndTheBuyBlock() {
        MainActivityV2 main = AppDriver.startMain(true);
        MyProfileVipFragment me = AppDriver.openMeTab(main);
        // The title is the fixed prefix followed by the uid of the logged-in account.
        assertEquals("用户" + AppServer.getUid(), me.binding.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, me.binding.layoutBuy.getVisibility());
    }

    /** Settings (from the me tab) lists the server's FAQs; deleting the account there removes it. */
    @Test
    public void settingsDeletesTheAccount() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        MyProfileVipFragment me = AppDriver.openMeTab(main);
        // Scrolling to the last FAQ position makes the recycler bind views for the rows near the
        // end, where the settings row is looked for.
        me.binding.recyclerView.scrollToPosition(me.faqs.size() - 1);
        AppDriver.waitUntil("the settings row", () -> AppDriver.withText(me.binding.recyclerView, "设置") != null);
        View row = AppDriver.withText(me.binding.recyclerView, "设置");
        while (row.getId() != R.id.cl_content) row = (View) row.getParent();
        AppDriver.tap(row);
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        ListView faqs = help.findViewById(R.id.faqs);
        // Four rows are expected with the default FAQ data.
        AppDriver.waitUntil("the FAQs", () -> faqs.getAdapter().getCount() == 4);

        AppDriver.tap(help.findViewById(R.id.delete));
        // Confirms through the view in the newest dialog that shows the confirm text.
        AppDriver.tap(AppDriver.withText(AppDriver.latestDialog().getWindow().getDecorView(), "确认永久删除"));
        // goldOf returning -1 is taken as the account no longer existing at the server.
        AppDriver.waitUntil("the account to go", () -> StubServer.get().goldOf(uid) == -1);
        AppDriver.waitUntil("the logout", () -> !AppServer.hasBaseLogged());
        assertFalse(AppServer.hasBaseLogged());
    }

    // ---- helpers of this class ----

    /** The shown dialog holding a view with the id (another reply may open its own dialog later). */
    static Dialog shownDialogWith(int id) {
        // A one-slot array lets the lambda store what it finds, since a lambda can capture only
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with the view", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // There is no break, so of all matching showing dialogs the last one in the list
                // is kept.
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown dialog showing the text. */
    static Dialog shownDialogWith(String text) {
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog matches when any text in its view tree contains the string, not only
                // when a text equals it.
                if (d.isShowing() && AppDriver.textOf(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Settings through the action router, with the server's FAQ rows loaded. */
    static HelpActivity openSettings(MainActivityV2 main, int rows) {
        EventBus.getDefault().post(new ActionEvent("setting"));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        ListView faqs = help.findViewById(R.id.faqs);
        // openSettingsWithAdminRows passes the FAQ count plus one, so the list holds one row
        // beyond the server's FAQs.
        AppDriver.waitUntil("the FAQs", () -> faqs.getAdapter().getCount() == rows);
        return help;
    }

    /** Taps the settings row that shows the question. */
    static void tapRow(HelpActivity help, String question) {
        ListView faqs = help.findViewById(R.id.faqs);
        for (int i = 0; i < faqs.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position to read its text; the trimmed text must
            // equal the question exactly.
            if (question.equals(AppDriver.textOf(faqs.getAdapter().getView(i, null, faqs)).trim())) {
                // performItemClick with a null view still calls the list's item listener with the
                // position; idling the looper then runs the work the click posted.
                faqs.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing row fails the test here instead of letting it go on as if the tap had
        // happened.
        throw new AssertionError("no row " + question);
    }

    /** The edit screen (edit_profile action) with the server's profile loaded. */
    static EditProfileActivity openEditProfile(MainActivityV2 main) {
        EventBus.getDefault().post(new ActionEvent("edit_profile"));
        EditProfileActivity edit = AppDriver.follow(main, EditProfileActivity.class);
        // profileRes being set is taken as the profile reply having arrived.
        AppDriver.waitUntil("the profile", () -> edit.profileRes != null);
        return edit;
    }

    static JsonObject serverProfile() {
        // Reads the profile directly from the server with the app's current token.
        return AppDriver.server("GET", "/ugc/userinfo", AppServer.getToken(), null);
    }

    /** A FAQ row without action shows its answer; the privacy row opens privacy settings; the sound switch is kept. */
    @Test
    public void settingsAnswerRowsOpenPrivacySettingsAndKeepTheSoundSwitch() {
        // setData returns the previous faqs value, which is copied here and restored in finally.
        JsonElement old = StubServer.get().setData("faqs", null);
        // deepCopy keeps the saved original unchanged when the privacy row is appended.
        JsonArray faqs = old.getAsJsonArray().deepCopy();
        JsonObject privacy = new JsonObject();
        privacy.addProperty("question", "隐私设置");
        // A row with an action opens a screen, while rows without one show their answer in a
        // dialog, as the first tap below checks.
        privacy.addProperty("action", "privacy_config");
        faqs.add(privacy);
        StubServer.get().setData("faqs", faqs);
        try {
            MainActivityV2 main = AppDriver.startMain(false);
            // One more row than the 4 seen with the default data, for the added privacy row.
            HelpActivity help = openSettings(main, 5);
            tapRow(help, "为什么短剧需要解锁？");
            shownDialogWith("前5集免费，之后观看视频可解锁。");

            tapRow(help, "隐私设置");
            PrivacyConfigActivity config = AppDriver.follow(help, PrivacyConfigActivity.class);
            SwitchCompat recommend = AppDriver.find(config.getWindow().getDecorView(), SwitchCompat.class, null);
            // The recommend switch starts checked; clicking it stores disable_recommend as true in
            // the multi-process MMKV store.
            assertTrue(recommend.isChecked());
            recommend.performClick();
            assertTrue(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false));

            ListView list = help.findViewById(R.id.faqs);
            // Position 4 is the last of the five rows; its checked view is the sound switch, and
            // clicking it stores keepsilent.
            View sound = list.getAdapter().getView(4, null, list);
            assertEquals("关闭音效", ((TextView) sound.findViewById(R.id.question)).getText().toString());
            sound.findViewById(R.id.checked).performClick();
            assertTrue(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false));
        } finally {
            StubServer.get().setData("faqs", old);
        }
    }

    /** The push action opens the system page of the app's own settings (notifications). */
    @Test
    public void pushActionOpensTheAppsSystemSettings() {
        MainActivityV2 main = AppDriver.startMain(false);
        EventBus.getDefault().post(new ActionEvent("push"));
        // Idling the main looper runs the event handler before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // The intent names this app through a package: URI.
        assertEquals("package:" + main.getPackageName(), page.getDataString());
    }

    /** The me tab's system-messages row lists the server's notices about the user's orders. */
    @Test
    public void systemMessagesListTheUsersOrders() {
        MainActivityV2 main = AppDriver.startMain(true);
        // Creates an unpaid order at the server before the tab opens, so the message list has a
        // notice for it.
        String order = AppDriver.server("POST", "/buy/create-order?packageId=1&payMode=WeChat", AppServer.getToken(), null)
                .get("out_trade_no").getAsString();
        MyProfileVipFragment me = AppDriver.openMeTab(main);
        AppDriver.waitUntil("the messages row", () -> AppDriver.withText(me.binding.recyclerView, "系统消息") != null);
        View row = AppDriver.withText(me.binding.recyclerView, "系统消息");
        while (row.getId() != R.id.cl_content) row = (View) row.getParent();
        AppDriver.tap(row);
        MessageActivity messages = AppDriver.follow(main, MessageActivity.class);
        // AppDriver.text is used as the check that the notice with this order number appears in
        // the list.
        AppDriver.text(messages.binding.messageList, "订单 " + order + "（月卡会员）未支付");
    }

    /** The change-WeChat row sends the user to WeChat; its answer binds that WeChat to the same account. */
    @Test
    public void changeWechatBindsTheAnsweredWechatToTheAccount() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        // The user count is kept to show afterwards that the answer created no new account.
        int users = StubServer.get().userCount();
        EditProfileActivity edit = openEditProfile(main);
        AppDriver.tap(edit.findViewById(R.id.rl_change_wx));
        // Confirms in whichever showing dialog holds tv_sure.
        AppDriver.tap(shownDialogWith(R.id.tv_sure).findViewById(R.id.tv_sure));

        // Delivers an auth reply with the success code, an auth code and a state JSON that carries
        // changeWx true.
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, "wx-code-change", "{\"from\":\"\",\"changeWx\":true}");
        AppDriver.waitUntil("the WeChat at the server",
                () -> AppDriver.server("GET", "/configs/get", AppServer.getToken(), null).has("wxOpenId"));
        // Same uid and same user count mean the WeChat went to the existing account.
        assertEquals(uid, AppServer.getUid());
        assertEquals(users, StubServer.get().userCount());
    }

    /** The avatar row opens the picker; the picked picture is uploaded and becomes the server's avatar. */
    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        MainActivityV2 main = AppDriver.startMain(true);
        // The camera permission is granted before the picker is opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        EditProfileActivity edit = openEditProfile(main);
        File photo = new File(AppDriver.context().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 JPEG is written so the upload gets a decodable image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        AppDriver.tap(edit.findViewById(R.id.avatarlayout));
        // Only the launch of the picker activity is checked; the picker itself never runs.
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                Shadows.shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(photo.getAbsolutePath(), "image/jpeg"));
        // Calls the selector's result listener directly with the file, as a pick in the picker
        // would.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);

        // Polls the server until the avatar is non-empty, and then checks that it names a .jpg
        // file.
        AppDriver.waitUntil("the avatar at the server", () -> !serverProfile().get("avatar").getAsString().isEmpty());
        assertTrue(serverProfile().get("avatar").getAsString().endsWith(".jpg"));
    }

    /** Real-name verification from the edit screen signs the contract with the texted code; the screen then shows it verified. */
    @Test
    public void realNameVerificationSignsAndShowsVerified() {
        MainActivityV2 main = AppDriver.startMain(true);
        EditProfileActivity edit = openEditProfile(main);
        // Starts from the unverified state text.
        assertEquals("未认证", ((TextView) edit.findViewById(R.id.tv_has_real_name)).getText().toString());
        AppDriver.tap(edit.findViewById(R.id.rl_real_name));
        Dialog dialog = shownDialogWith(R.id.et_input_phone);
        // Checks that the dialog shows the real-name signing text.
        AppDriver.text(dialog.getWindow().getDecorView(), "实名签约");
        ((EditText) dialog.findViewById(R.id.et_input_phone)).setText("13900000004");
        AppDriver.tap(dialog.findViewById(R.id.tv_get_code));
        // Waits until the server has issued a code for this phone.
        AppDriver.waitUntil("the code", () -> StubServer.get().codeFor("13900000004") != null);
        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText(StubServer.get().codeFor("13900000004"));
        ((EditText) dialog.findViewById(R.id.et_input_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.et_input_id_card)).setText("11010519491231002X");
        AppDriver.tap(dialog.findViewById(R.id.tv_bind));

        // Looks for another showing dialog with a sure button; the input dialog is excluded by
        // identity.
        Dialog[] success = new Dialog[1];
        AppDriver.waitUntil("the success dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d != dialog && d.isShowing() && d.findViewById(R.id.tv_sure) != null) success[0] = d;
            }
            return success[0] != null;
        });
        AppDriver.tap(success[0].findViewById(R.id.tv_sure));
        TextView state = edit.findViewById(R.id.tv_has_real_name);
        // contentEquals compares against the CharSequence without building a String.
        AppDriver.waitUntil("the verified state", () -> "已认证".contentEquals(state.getText()));
        // The server's idcard_checked flag must be true as well.
        assertTrue(serverProfile().get("idcard_checked").getAsBoolean());
    }

    /** A wrong texted code is shown in the dialog and leaves the user unverified. */
    @Test
    public void realNameWithAWrongCodeIsRefused() {
        MainActivityV2 main = AppDriver.startMain(true);
        EditProfileActivity edit = openEditProfile(main);
        AppDriver.tap(edit.findViewById(R.id.rl_real_name));
        Dialog dialog = shownDialogWith(R.id.et_input_phone);
        AppDriver.text(dialog.getWindow().getDecorView(), "实名签约");
        ((EditText) dialog.findViewById(R.id.et_input_phone)).setText("13900000005");
        AppDriver.tap(dialog.findViewById(R.id.tv_get_code));
        AppDriver.waitUntil("the code", () -> StubServer.get().codeFor("13900000005") != null);
        // As in the bind test, the entered code is whichever of two fixed codes differs from the
        // real one.
        String code = StubServer.get().codeFor("13900000005");
        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) dialog.findViewById(R.id.et_input_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.et_input_id_card)).setText("11010519491231002X");
        AppDriver.tap(dialog.findViewById(R.id.tv_bind));

        TextView tips = dialog.findViewById(R.id.tv_error_tips);
        // The error shows in the dialog's tips view, not as a toast.
        AppDriver.waitUntil("the error", () -> "验证码错误".contentEquals(tips.getText()));
        assertEquals(View.VISIBLE, tips.getVisibility());
        // The server's flag stays false after the refusal.
        assertFalse(serverProfile().get("idcard_checked").getAsBoolean());
    }

    /** When the phone is edited to an invalid number after the rest is filled in, the real-name button turns off again. */
    @Test
    public void realNameButtonTurnsOffWhenThePhoneBecomesInvalid() {
        MainActivityV2 main = AppDriver.startMain(true);
        EditProfileActivity edit = openEditProfile(main);
        AppDriver.tap(edit.findViewById(R.id.rl_real_name));
        Dialog dialog = shownDialogWith(R.id.et_input_phone);
        EditText phone = dialog.findViewById(R.id.et_input_phone);
        phone.setText("13900000006");
        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText("123456");
        ((EditText) dialog.findViewById(R.id.et_input_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.et_input_id_card)).setText("11010519491231002X");
        View bind = dialog.findViewById(R.id.tv_bind);
        // With all four fields filled, the bind button is clickable.
        assertTrue(bind.isClickable());

        // A seven-digit number is not a valid phone, so the button turns off although the other
        // fields are unchanged.
        phone.setText("1390000");
        assertFalse(bind.isClickable());
    }

    /** The bind-phone dialog opens with its bind button off, so a tap before a phone and code are typed sends nothing. */
    @Test
    public void bindPhoneDialogOpensWithTheBindButtonOff() {
        MainActivityV2 main = AppDriver.startMain(true);
        EditProfileActivity edit = openEditProfile(main);
        AppDriver.tap(edit.findViewById(R.id.rl_bind_phone));
        Dialog dialog = shownDialogWith(R.id.et_verification_code);
        // The button is checked right after the dialog shows, before any field is filled.
        assertFalse(dialog.findViewById(R.id.tv_bind).isClickable());
    }

    /** At the next start of a logged-in user whom the server's config asks for a real name, the real-name dialog opens (4 s on). */
    @Test
    public void configAskingForRealNameOpensTheDialogAtTheNextStart() {
        // A first logged-in start, so the next start finds a logged-in user.
        AppDriver.startMain(true);
        // The config asks for a real name only after that first start, and finally removes the
        // flag again.
        StubServer.get().section("config").addProperty("need_idcard", true);
        try {
            AppDriver.startMain(false);
            // Advances the looper by 4 s, the delay before the dialog opens.
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            Dialog dialog = shownDialogWith(R.id.et_input_phone);
            AppDriver.text(dialog.getWindow().getDecorView(), "实名签约");
        } finally {
            StubServer.get().section("config").remove("need_idcard");
        }
    }

    /** Settings with the server's FAQs plus admin rows (question = action), loaded. */
    static HelpActivity openSettingsWithAdminRows(MainActivityV2 main, JsonElement old, String... actions) {
        // Each admin row uses its action name as its question, which lets tapRow find it by the
        // action.
        JsonArray faqs = old.getAsJsonArray().deepCopy();
        for (String action : actions) {
            JsonObject row = new JsonObject();
            row.addProperty("question", action);
            row.addProperty("action", action);
            faqs.add(row);
        }
        StubServer.get().setData("faqs", faqs);
        // The expected row count is the FAQ count plus one.
        return openSettings(main, faqs.size() + 1);
    }

    /** Taps the admin row and reads the CSV file handed to the share chooser. */
    static List<String> exportedCsv(HelpActivity help, String action) throws Exception {
        tapRow(help, action);
        Intent[] chooser = new Intent[1];
        // The assignment inside the condition keeps the started intent for the checks below.
        AppDriver.waitUntil("the share chooser", () -> (chooser[0] = Shadows.shadowOf(help).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The shared file's URI sits in the chooser's wrapped intent, under EXTRA_STREAM.
        Uri stream = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file must lie in a drama folder under the app's external cache.
        assertTrue(stream.getPath().contains("/Android/data/" + help.getPackageName() + "/cache/drama/"));
        // Reads the file at the URI's path, so the lines come back as written.
        return Files.readAllLines(new File(stream.getPath()).toPath());
    }

    /** The admin rows export the tt, Baidu and novel catalogues of the content SDKs as CSV and share the file. */
    @Test
    public void adminRowsExportTheCataloguesAsCsv() throws Exception {
        JsonElement old = StubServer.get().setData("faqs", null);
        try {
            MainActivityV2 main = AppDriver.startMain(false);
            HelpActivity help = openSettingsWithAdminRows(main, old, "getTTDramaList", "getBaiduDramaList", "getTTGushiList");
            // All three exports share this 14-column header.
            String header = "drama_id,source,title,type,cover_image,cover_image_type,introduce,classify_id,status,"
                    + "total_of_episodes,isRepresent,scriptAuthor,scriptName,icpNumber";

            List<String> tt = exportedCsv(help, "getTTDramaList");
            assertEquals(header, tt.get(0));
            // Five lines: the header and four rows.
            assertEquals(5, tt.size());
            assertEquals("7002,tt,山村小神医,乡村,https://example.invalid/drama/7002.jpg,,学成归来的少年用一手医术改变了整个山村。,乡村,1,5,-1,周二,神医,ICP-7002", tt.get(2));

            List<String> baidu = exportedCsv(help, "getBaiduDramaList");
            assertEquals(header, baidu.get(0));
            assertEquals(5, baidu.size());
            // Empty fields stay as bare commas, so each row keeps all 14 columns.
            assertEquals("7004@sv7004,baidu,甜心总裁的契约,都市,https://example.invalid/drama/7004.jpg,,,,,4,2,,,", baidu.get(4));

            List<String> novels = exportedCsv(help, "getTTGushiList");
            assertEquals(header, novels.get(0));
            // Story rows follow the child categories: 现代言情 11, 古代言情 12, 都市 21, 悬疑 22.
            assertEquals(5, novels.size());
            // Rows are ordered by category, which puts 9004 first and 9001 last.
            assertTrue(novels.get(1).startsWith("9004,ttStory,"));
            assertEquals("9001,ttStory,雨夜来信,悬疑,https://example.invalid/story/9001.jpg,1,一封迟到十年的信，揭开了小镇的旧事。,22,0,3,-1,程雪,,", novels.get(4));
        } finally {
            StubServer.get().setData("faqs", old);
        }
    }

    /** The delisted-drama row takes ids, shows those the drama SDK no longer returns and copies them. */
    @Test
    public void delistedDramaIdsAreShownAndCopied() {
        JsonElement old = StubServer.get().setData("faqs", null);
        try {
            MainActivityV2 main = AppDriver.startMain(false);
            HelpActivity help = openSettingsWithAdminRows(main, old, "getTTDramaListXiajia");
            tapRow(help, "getTTDramaListXiajia");
            Dialog dialog = shownDialogWith(R.id.edit_input);
            ((EditText) dialog.findViewById(R.id.edit_input)).setText("7001,6999,7003,8000");
            // Of 7001, 6999, 7003 and 8000, only the ids the SDK does not return are listed.
            AppDriver.tap(dialog.findViewById(R.id.btn_query));
            TextView result = dialog.findViewById(R.id.tv_result);
            AppDriver.waitUntil("the delisted ids", () -> result.getText().toString().startsWith("下架的id集合"));
            // The listed ids keep their input order: 6999 before 8000.
            assertEquals("下架的id集合：\n[6999, 8000]", result.getText().toString());

            AppDriver.tap(dialog.findViewById(R.id.btn_export));
            ClipboardManager clipboard = (ClipboardManager) AppDriver.context().getSystemService(Context.CLIPBOARD_SERVICE);
            // The export button copies only the bracketed list, without the heading line.
            assertEquals("[6999, 8000]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            StubServer.get().setData("faqs", old);
        }
    }
}

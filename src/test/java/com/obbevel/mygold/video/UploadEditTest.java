/*
 * Drives the user's own creation and account screens against the stub server: video upload,
 * nickname edit, logout, and image or text posts with a tag. Files are picked without the picker's
 * own screen: freshPicker clears the picker's double-open guard, and pick and the upload test call
 * the picker's result listener directly with LocalMedia built from files written into the cache
 * dir. ownProfile and saveNickname open screens the way the app's actions and buttons do, while
 * serverNickname and MessagesTest.firstVideo read back what the server kept. freshPicker runs
 * before the picker is opened in a test.
 */
package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectorProviders;
import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.EditProfileActivity;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.ProfileFragment;
import com.obbevel.mygold.UploadVideoActivity;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSelectTagActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import events.ActionEvent;

/** Uploading a video, posting images with a tag, editing the nickname, and logging out, from the user's own screens. */
@RunWith(AppRunner.class)
public class UploadEditTest {

    /** The user's own profile, opened by the "profile" action with the user's id. */
    static ProfileFragment ownProfile(MainActivityV2 main) {
        EventBus.getDefault().post(new ActionEvent("profile", AppServer.getUid()));
        AppDriver.nextFrame();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
    }

    @Test
    public void uploadedVideoIsPublishedOnTheServer() throws Exception {
        MainActivityV2 main = AppDriver.startMain(true);
        freshPicker();
        File clip = new File(AppDriver.context().getCacheDir(), "clip.mp4");
        // A small file is written so that the picked path exists on disk.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});

        EventBus.getDefault().post(new ActionEvent("uploadVideo")); // the header's add-video button
        AppDriver.nextFrame();
        // The picker is only checked to be the activity started; it is never run.
        String picker = Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName();
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", picker);
        // The picker answers with the video the user picked.
        LocalMedia media = LocalMedia.generateLocalMedia(clip.getAbsolutePath(), "video/mp4");
        media.setDuration(3000);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Calling the selector's result listener directly delivers the pick as the picker would on
        // confirm.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);

        UploadVideoActivity upload = AppDriver.follow(main, UploadVideoActivity.class);
        ((EditText) upload.findViewById(R.id.edit)).setText("我的第一个视频");
        AppDriver.tap(upload.findViewById(R.id.ok));
        // The upload activity finishes once the upload is done, so isFinishing ends the wait.
        AppDriver.waitUntil("the upload", upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The profile is read without a token, and its video count of 1 shows the upload was
        // published.
        assertEquals("1", AppDriver.server("GET", "/ugc/profile?uid=" + AppServer.getUid(), null, null).get("video").getAsString());
    }

    /** Opens the nickname dialog of the edit screen (own profile, edit button) and saves the text. */
    static EditProfileActivity saveNickname(MainActivityV2 main, String nickname) {
        AppDriver.tap(ownProfile(main).editButton);
        EditProfileActivity edit = AppDriver.follow(main, EditProfileActivity.class);
        TextView author = edit.findViewById(R.id.author);
        // A fresh user's nickname is "用户" followed by the uid, so this wait marks the profile as
        // loaded before editing starts.
        AppDriver.waitUntil("the profile", () -> ("用户" + AppServer.getUid()).contentEquals(author.getText()));
        AppDriver.tap(edit.findViewById(R.id.authorlayout));
        Dialog dialog = AppDriver.latestDialog();
        // The nickname field is found by type within the dialog's view tree.
        EditText input = AppDriver.find(dialog.getWindow().getDecorView(), EditText.class, null);
        input.setText(nickname);
        AppDriver.tap(AppDriver.withText(dialog.getWindow().getDecorView(), "保存"));
        // The activity is returned so that callers can wait on its author label.
        return edit;
    }

    static String serverNickname() {
        return AppDriver.server("GET", "/ugc/userinfo", AppServer.getToken(), null).get("author").getAsString();
    }

    @Test
    public void nicknameIsSavedOnTheServer() {
        MainActivityV2 main = AppDriver.startMain(true);
        EditProfileActivity edit = saveNickname(main, "追剧达人");
        TextView author = edit.findViewById(R.id.author);
        // The label is polled because the save completes asynchronously.
        AppDriver.waitUntil("the new nickname", () -> "追剧达人".contentEquals(author.getText()));
        assertEquals("追剧达人", serverNickname());
    }

    @Test
    public void emptyNicknameIsRefused() {
        MainActivityV2 main = AppDriver.startMain(true);
        String before = serverNickname();
        saveNickname(main, "");
        // The empty nickname is refused with a toast, and the server keeps the nickname read
        // before.
        AppDriver.waitUntil("the refusal", () -> "审核未通过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, serverNickname());
    }

    @Test
    public void logoutFromSettingsClearsTheLogin() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tap(ownProfile(main).headerView.findViewById(R.id.settings));
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        AppDriver.tap(help.findViewById(R.id.exit));
        // The exit button opens a confirmation dialog, and the logout happens after its confirm
        // button is tapped.
        AppDriver.tap(AppDriver.withText(AppDriver.latestDialog().getWindow().getDecorView(), "确认"));
        AppDriver.waitUntil("the logout", () -> !AppServer.hasBaseLogged());
        assertFalse(AppServer.hasBaseLogged());
        // After logout the stored uid is the empty string.
        assertEquals("", AppServer.getUid());
    }

    /**
     * The picker ignores an opening within 600 ms (by the clock) of its last one; Robolectric's clock starts again
     * in each test, so the guard goes back to a new process's state.
     */
    static void freshPicker() throws ReflectiveOperationException {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so null is the target, and 0 puts the last opening far before any
        // clock value.
        last.setLong(null, 0L);
    }

    /** The picker answers with the files the user picked. */
    static void pick(String path, String mimeType, int width, int height) {
        LocalMedia media = LocalMedia.generateLocalMedia(path, mimeType);
        media.setRealPath(path); // the picker gives each file's path on disk
        // Width and height go on the media as the picker would report them.
        media.setWidth(width);
        media.setHeight(height);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
    }

    @Test
    public void imagePostWithATagIsPublishedOnTheServer() throws Exception {
        MainActivityV2 main = AppDriver.startMain(true);
        freshPicker();
        File photo = new File(AppDriver.context().getCacheDir(), "lunch.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'});

        EventBus.getDefault().post(new ActionEvent("post"));
        AppDriver.nextFrame();
        DPostActivity post = AppDriver.follow(main, DPostActivity.class);

        // the tag comes from the tag list
        AppDriver.tap(post.findViewById(R.id.tagView));
        DSelectTagActivity tags = AppDriver.follow(post, DSelectTagActivity.class);
        AppDriver.waitUntil("the tags", () -> tags.adapter.getData().stream().anyMatch(t -> "美食".equals(t.tag)));
        // scrollTo returns the tag's text view; the loop below climbs to the recycler's direct
        // child, so the tap hits the row itself.
        android.view.View row = AppDriver.scrollTo(tags.recyclerView, "美食");
        while (row.getParent() != tags.recyclerView) row = (android.view.View) row.getParent();
        AppDriver.tap(row);
        AppDriver.waitUntil("the tag list closing", tags::isFinishing);
        // The tag screen's result is handed back to the post activity, which then shows the chosen
        // tag.
        AppDriver.returnResult(post, tags);
        assertEquals("美食", post.tagText.getText().toString());

        post.contentEdit.setText("今天的午饭");
        AppDriver.tap(post.findViewById(R.id.addImg));
        pick(photo.getAbsolutePath(), "image/jpeg", 1080, 1440);
        // The media view turns visible once the picked image is attached.
        assertEquals(android.view.View.VISIBLE, post.mediaView.getVisibility());
        AppDriver.tap(post.submitButton);
        AppDriver.waitUntil("the post", post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The post screen finishes with result code 1001 and the new post's rid as an extra, which
        // is matched against the server below.
        assertEquals(1001, Shadows.shadowOf(post).getResultCode());

        JsonObject published = MessagesTest.firstVideo(AppServer.getUid());
        assertEquals("今天的午饭", published.get("title").getAsString());
        assertEquals("美食", published.get("tag").getAsString());
        assertEquals(published.get("rid").getAsString(), Shadows.shadowOf(post).getResultIntent().getStringExtra("rid"));
        // The post is stored as the user's first video entry, with its title, its tag and one
        // image.
        assertEquals(1, published.getAsJsonArray("images").size());
    }

    @Test
    public void textOnlyPostNeedsNoUpload() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("post"));
        AppDriver.nextFrame();
        DPostActivity post = AppDriver.follow(main, DPostActivity.class);
        // Submit stays disabled while the text is empty and becomes enabled once text is typed.
        assertFalse(post.submitButton.isEnabled());
        post.contentEdit.setText("周末去爬山");
        AppDriver.tap(post.submitButton);
        AppDriver.waitUntil("the post", post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject published = MessagesTest.firstVideo(AppServer.getUid());
        assertEquals("周末去爬山", published.get("title").getAsString());
        // A text-only post is stored with an empty video field, so nothing had to be uploaded.
        assertEquals("", published.get("video").getAsString());
    }
}

/*
 * Shows a help screen whose list combines server-provided FAQ entries with one local sound-effect
 * switch, plus buttons for the policies, logout, account deletion and device login. onCreate
 * builds the views and wires every click handler once. onResume fetches the FAQ list each time the
 * screen returns and hands it to FaqAdapter, which draws the extra soundFaq entry the activity
 * appends. Tapping a row dispatches on the entry's action string to a message, another screen, a
 * settings page, a popup or a sync. Logout, and a deletion the server accepts, both clear the
 * stored token and uid, disable push, post LoginOutEvent and close the screen.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.common.base.Strings;
import com.kongzue.dialog.util.BaseDialog;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.dialog.TestAdDialog;
import com.obbevel.mygold.drama.DramaRepository;
import com.obbevel.mygold.drama.dialog.SearchDramaRemoveDialog;
import com.obbevel.mygold.login.LoginOutEvent;
import com.obbevel.mygold.nonage.NonagePassWordActivity;
import com.obbevel.mygold.nonage.NonageProtectActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FaqsServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.AppInfoUtils;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import dialogs.DialogHelper;

import events.LoginRequestEvent;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.lxj.xpopup.XPopup;

import retrofit2.Call;
import retrofit2.Response;

public class HelpActivity extends BaseActivity {

  /**
   * Backs the FAQ ListView with its own copy of the entries and routes taps by each entry's action
   * field. It holds the activity so it can start screens and recognise the activity's soundFaq
   * entry.
   */
  public final static class FaqAdapter extends BaseAdapter {
    public ArrayList<FaqsServiceBackend.Faq> faqs = null;
    public LayoutInflater inflater = null;
    public int selectedIndex = -1;
    public HelpActivity activity;


    public FaqAdapter(HelpActivity activity) {
      this.activity = activity;
      this.inflater = LayoutInflater.from(activity);
      this.faqs = new ArrayList<>();
    }

    /**
     * Attaches this adapter to the list and installs the tap handler. The context builds the
     * XPopup dialogs while the activity starts the intents. The handler reads faqs at tap time, so
     * it can be bound before any entries are loaded.
     */
    public void bindList(final Context context,ListView list) {
      list.setAdapter(this);
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position indexes the same faqs list that getView renders, so a tap maps to the visible
          // row. An entry with no action just shows its answer in a message dialog. An
          // unrecognised action falls through every branch and does nothing.
          FaqsServiceBackend.Faq faq = faqs.get(position);
          if (Strings.isNullOrEmpty(faq.action)) {
            DialogHelper.showMessage(activity,"提示",faq.answer);
          } else if ("web".equals(faq.action)) {
            // The web action uses param0 as the page URL and param1 as the title.
            Intent intent = new Intent(activity, WebviewActivityPlus.class);
            intent.putExtra("url",faq.param0);
            intent.putExtra("title",faq.param1);
            activity.startActivity(intent);
          } else if ("privacy_config".equals(faq.action)) {
            Intent intent = new Intent(activity, PrivacyConfigActivity.class);
            activity.startActivity(intent);
          } else if ("editUserInformation".equals(faq.action)) {
            // Editing the profile needs a logged-in session; otherwise a LoginRequestEvent is
            // posted so a subscriber can start the login flow instead.
            if (!AppServer.hasBaseLogged()) {
              EventBus.getDefault().post(new LoginRequestEvent(false));
            } else {
              Intent intent = new Intent(activity, EditProfileActivity.class);
              activity.startActivity(intent);
            }
          } else if ("push".equals(faq.action)) {
            // Opens the system app-details settings page for this app, identified by a URI of the
            // form package:<packageName>.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
          } else if ("getTTDramaList".equals(faq.action)) {
            DramaRepository.startTtDramaSync(activity);
          } else if ("getBaiduDramaList".equals(faq.action)) {
            DramaRepository.startBaiduDramaSync(activity,null);
          } else if ("getTTDramaListXiajia".equals(faq.action)) {

            new XPopup.Builder(context)
                    .asCustom(new SearchDramaRemoveDialog(activity)).show();
          } else if ("openNonage".equals(faq.action)) {
            Intent intent = new Intent(activity, NonageProtectActivity.class);
            activity.startActivity(intent);
          } else if ("closeNonage".equals(faq.action)) {
            NonagePassWordActivity.goToNonagePassWordActivity(activity,NonagePassWordActivity.MODE_CANCEL);
          } else if (TextUtils.equals(faq.action, "testAd")) {
            new XPopup.Builder(context)
                    .asCustom(new TestAdDialog(activity)).show();
          } else if (TextUtils.equals(faq.action, "getTTGushiList")) { //获取故事
            // The loading popup ignores back presses and outside touches, so it stays until the
            // sync callback runs; it is dismissed whether or not the export succeeded.
            BasePopupView popupView = new XPopup.Builder(context).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asLoading("导出中").show();

            DramaRepository.startNovelDramaSync(context, success -> {
              if (popupView != null) {
                popupView.dismiss();
              }
            });
          }
        }
      });
    }

    /**
     * Copies the elements into the adapter's own list rather than keeping the reference, so later
     * changes to values do not reach the adapter. Callers must call notifyDataSetChanged
     * afterwards. An empty values clears the list.
     */
    public void setFaqs(List<FaqsServiceBackend.Faq> values) {

      this.faqs.clear();

      for (FaqsServiceBackend.Faq value : values) {
        this.faqs.add(value);
      }
    }

    @Override
    public int getCount() {

      return this.faqs.size();
    }

    @Override
    public Object getItem(int position) {
      return this.faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are just positions, so they are not stable across a refresh.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = null;

      // Reuses the row view when the ListView offers one. A recycled view may last have shown the
      // other kind of row, so both branches below reset the visibility of more and checked.
      if (convertView == null) {
        view = inflater.inflate(R.layout.faq_item, null);
      } else {
        view = convertView;
      }

      FaqsServiceBackend.Faq faq = faqs.get(position);

      // The sound row is found by reference, not by content, so only the exact soundFaq object the
      // activity appended gets the switch.
      if (faq == activity.soundFaq) {
        ((TextView)view.findViewById(R.id.question)).setText("关闭音效");
        view.findViewById(R.id.more).setVisibility(View.GONE);
        view.findViewById(R.id.checked).setVisibility(View.VISIBLE);

        SwitchCompat checked = view.findViewById(R.id.checked);
        // The listener is set before setChecked, so restoring the saved value also fires it and
        // writes that same value back to MMKV. On a recycled view this replaces the earlier
        // listener.
        checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                .putBoolean("keepsilent", isChecked).commit();
          }
        });

        // keepsilent defaults to false, so the switch starts off until the user turns sound
        // effects off.
        checked.setChecked(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
            .getBoolean("keepsilent", false));

      } else {
        ((TextView)view.findViewById(R.id.question)).setText(faq.question);
        view.findViewById(R.id.more).setVisibility(View.VISIBLE);
        view.findViewById(R.id.checked).setVisibility(View.GONE);
      }

      return view;
    }
  }

  public FaqAdapter adapter = null;

  /**
   * A single local entry appended to every fetched FAQ list; FaqAdapter compares rows against this
   * instance to draw the sound switch.
   */
  public FaqsServiceBackend.Faq soundFaq = new FaqsServiceBackend.Faq();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_help);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar); // Use the toolbar as the action bar

    // The adapter starts with an empty list; rows appear only after the request in onResume
    // returns.
    this.adapter = new FaqAdapter(this);

    ListView list = (ListView) findViewById(R.id.faqs);
    this.adapter.bindList(this,list);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Handle navigation icon click
        report("click", "close",null);
        finish();
      }
    });

    TextView version = (TextView) findViewById(R.id.version);
    version.setText("版本号: v1.1.6.240813");


      // 用户协议查看
      findViewById(R.id.user_policy).setOnClickListener(new SafeClickListener() {
          @Override
          public void onSafeClick(View v) {
              report("click", "userpolicy",null);
              Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
              intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
              startActivity(intent);
          }
      });
    findViewById(R.id.privacy_policy).setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        report("click", "privacypolicy",null);
        Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
        intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
        startActivity(intent);
      }
    });

    // Logged-out users get exit and delete hidden with INVISIBLE, which keeps their layout space;
    // the click listeners below are still attached.
    if (!AppServer.hasBaseLogged()) {
      findViewById(R.id.exit).setVisibility(View.INVISIBLE);
      findViewById(R.id.delete).setVisibility(View.INVISIBLE);
    }

    findViewById(R.id.exit).setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        DialogHelper.showConfirm(HelpActivity.this,"是否退出登录", "请确认是否退出登录，退出不会删除任何数据，下次登录依然可以使用本帐号", "确认", "取消"
        ).setOnOkButtonClickListener( (dialog, v1) -> {

          // 清理登录信息, 直接退出登录
          AppServer.setToken("");

          AppServer.getUid();
          AppServer.setUid("");

          // 禁止推送
          AppServer.setPush(false);

          // Unlike the deletion path below, logout also calls DjxSdkManager.logout2.
          DjxSdkManager.logout2();

          // 触发退出登录的消息，通知首页去完成必要逻辑
          EventBus.getDefault().post(new LoginOutEvent());

          finish();
          return false;
        }).setOnCancelButtonClickListener( (dialog, v1) -> false
        ).setOnShowListener(dialog -> {
          // EventTracker is told when the confirmation dialog opens and closes, keyed by
          // exitDialog; the delete dialog below does the same with deleteUserDialog.
          EventTracker.getInstance().setDialogShowing(true,"exitDialog");
        }).setOnDismissListener(() -> {
          EventTracker.getInstance().setDialogShowing(false,"exitDialog");
        });
      }
    });

    // The device-login entry is made visible only for the baidu channel, though its listener is
    // set for every channel.
    if ("baidu".equals(AppInfoUtils.getChannel(this))) {
      findViewById(R.id.loginDevice).setVisibility(View.VISIBLE);
    }

    findViewById(R.id.loginDevice).setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        loginWithDevice();
      }
    });

    findViewById(R.id.delete).setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        DialogHelper.showConfirm(HelpActivity.this,"确认是否注销帐号", "注销后帐号相关数据将被永久删除，且无法恢复，包括但不限于:\n" +
                " 1. 帐号上所有未提现金币将被永久清零\n" +
                " 2. 收藏、评论、关注等数据将被永久删除\n" +
                " 3. 同一微信帐号6个月内无法再次注册"
            , "确认永久删除", "取消"
        ).setOnOkButtonClickListener( (dialog, v1) -> {
          // Local state changes only after the server accepts the deletion. A network failure or a
          // non-2xx response shows a toast and leaves the login state untouched.
          ApiClient.getInstance().create(UsersServiceBackend.class)
                  .deleteUser().enqueue(new ActivityCallback<Void>(HelpActivity.this) {

            @Override
            public void handleFailure(Call<Void> call, Throwable t) {
              // 提示网络异常，请重试
              ToastUtils.showToast(HelpActivity.this,"网络异常，请稍后再试");
            }

            @Override
            public void handleResponse(Call<Void> call, Response<Void> response) {
              if (!response.isSuccessful()) {
                ErrorLogger.error("UsersServiceBackend deleteUser failed,%s", response.message());
                ToastUtils.showToast(HelpActivity.this,"注销失败，请稍后再试");
                return;
              }

              // On success local state is cleared much as on logout, then LoginOutEvent notifies
              // subscribers and the screen closes.
              ToastUtils.showToast(HelpActivity.this,"注销成功");

              AppServer.setToken("");

              AppServer.getUid();
              AppServer.setUid("");

              AppServer.setPush(false);

              EventBus.getDefault().post(new LoginOutEvent());

              finish();
            }
          });

          return false;
        }).setOnCancelButtonClickListener( (dialog, v1) -> false
        ).setOnShowListener(new OnShowListener() {
          @Override
          public void onShow(BaseDialog dialog) {
            EventTracker.getInstance().setDialogShowing(true,"deleteUserDialog");
          }
        }).setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss() {
            EventTracker.getInstance().setDialogShowing(false,"deleteUserDialog");
          }
        });
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // 查询FAQ列表
    ApiClient.getInstance().create(FaqsServiceBackend.class)
            .getFaqs().enqueue(new ActivityCallback<List<FaqsServiceBackend.Faq>>(HelpActivity.this) {
              @Override
              public void handleResponse(Call<List<FaqsServiceBackend.Faq>> call, Response<List<FaqsServiceBackend.Faq>> response) {
                if (!response.isSuccessful()) {
                  ErrorLogger.error("FaqsServiceBackend getFaqs failed1,%s", response.message());
                } else {
                  List<FaqsServiceBackend.Faq> faqs = response.body();

                  // A null body is ignored. soundFaq is appended to the returned list itself, so
                  // it is always the last row.
                  if (faqs != null) {
                    // 追加本地的关闭音效开关项
                    faqs.add(soundFaq);

                    if (adapter != null) {
                      adapter.setFaqs(faqs);
                      adapter.notifyDataSetChanged();
                    }
                  }
                }
              }

              @Override
              public void handleFailure(Call<List<FaqsServiceBackend.Faq>> call, Throwable t) {
                ErrorLogger.error("FaqsServiceBackend getFaqs failed2,%s", t.getMessage());
              }
            });
  }


}

/*
 * Shows the profile of the user whose id comes in the "uid" extra: name, avatar, the id itself,
 * and a delete button only when that user is a friend. Profile data is reloaded in onResume, so it
 * appears on first start and refreshes whenever the screen returns, unless skipNextRefresh asks to
 * skip one reload. The chat button either goes back to the chat this screen was opened from or
 * posts an ActionEvent to open a chat with the user. Deleting asks for confirmation, calls the
 * backend and closes the screen once the server reports success.
 */
package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.ActivityStyler;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import media.ImageUtils;

public class FriendInfoActivity extends BaseActivity {
    /**
     * Null until the first load succeeds; the avatar preview checks it before use.
     */
    public ChatsServiceBackend.GetFriendInfoRes friendInfo;
    public String userId;
    /**
     * One-shot flag: onResume clears it and skips exactly one reload.
     */
    public boolean skipNextRefresh;
    /**
     * Read from the "openFromChat" extra, defaulting to false.
     */
    public boolean openedFromChat;

    /**
     * The screen closes only when the server returns error 0; a non-zero error shows the server's
     * message and keeps the screen open.
     */
    public final void deleteFriend2() {
        ApiClient.getInstance()
                .service(ChatsServiceBackend.class)
                .deleteFriend(userId)
                .enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(this){

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                        ToastUtils.showToast(FriendInfoActivity.this, "网络异常请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                        if(!response.isSuccessful() || response.body() == null){
                            ToastUtils.showToast(FriendInfoActivity.this, "网络异常请稍后再试");
                            return;
                        }
                        if(response.body().error != 0){
                            ToastUtils.showToast(FriendInfoActivity.this, response.body().message);
                            return;
                        }
                        FriendInfoActivity.this.finish();
                    }
                });
    }

    public final void loadFriendInfo() {
        ApiClient.getInstance()
                .service(ChatsServiceBackend.class)
                .getFriendInfo(userId)
                .enqueue(new ActivityCallback<ChatsServiceBackend.GetFriendInfoRes>(this){

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.GetFriendInfoRes> call, Throwable t) {
                        // Without profile data there is nothing to show, so a failed load closes
                        // the screen.
                        ToastUtils.showToast(FriendInfoActivity.this, "网络异常,请稍后再试");
                        finish();
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.GetFriendInfoRes> call, Response<ChatsServiceBackend.GetFriendInfoRes> response) {
                        // Assigned before the check, so a failed response leaves friendInfo null.
                        friendInfo = response.body();
                        if(!response.isSuccessful() || friendInfo == null){
                            ToastUtils.showToast(FriendInfoActivity.this, "网络异常,请稍后再试");
                            finish();
                            return;
                        }

                        TextView nameTv = findViewById(R.id.name);
                        nameTv.setText(Strings.nullToEmpty(friendInfo.name));

                        ImageView avatarIv = (ImageView) findViewById(R.id.avatar);
                        if(!Strings.isNullOrEmpty(friendInfo.avatar)){
                            ApiClient.getImageLoader()
                                    .load(friendInfo.avatar)
                                    .into(avatarIv);
                        }

                        // The delete button is visible only for an existing friend and is hidden
                        // otherwise.
                        if(friendInfo.isFriend){
                            findViewById(R.id.delete).setVisibility(View.VISIBLE);
                        }
                        else{
                            findViewById(R.id.delete).setVisibility(View.GONE);
                        }

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        ActivityStyler.apply(this);

        // May be null when the extra is missing; the id text is then empty and copying does
        // nothing.
        userId = getIntent().getStringExtra("uid");
        openedFromChat = getIntent().getBooleanExtra("openFromChat", false);

        ImageView avatarIv = findViewById(R.id.avatar);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(friendInfo != null && !Strings.isNullOrEmpty(friendInfo.avatar)){
                    ImageUtils.previewImage(FriendInfoActivity.this, friendInfo.avatar );
                }
            }
        });

        // 返回按钮点击事件
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                FriendInfoActivity.this.finish();
            }
        });

        // 发送消息按钮点击事件
        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from a chat, finishing returns to that chat instead of opening a
                // second one.
                if(openedFromChat){
                    FriendInfoActivity.this.finish();
                }
                else {
                    EventBus.getDefault().post(new ActionEvent("chat", "user", userId));
                }
            }
        });

        TextView numberTv = findViewById(R.id.number);
        numberTv.setText(userId);
        findViewById(R.id.number_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("copy", "ButtonClick", null);
                // Any exception from the clipboard is caught and printed so the tap cannot crash
                // the screen.
                if(!Strings.isNullOrEmpty(userId)){
                    try {
                        ClipboardManager cm = (ClipboardManager)getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText(userId, userId);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        ToastUtils.showToast(FriendInfoActivity.this, "已复制到剪切板");

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button leads to deleteFriend2; cancelling sends nothing.
                dialogs.DialogHelper.showConfirm(FriendInfoActivity.this,
                        "删除联系人",
                        "删除后无法再收到对方的消息，同时将删除聊天记录",
                        "确定" + "删除联系人",
                        "取消")
                        .setOnOkButtonClickListener((dialog, button) -> {
                            deleteFriend2();
                            return false;
                        }).setOnCancelButtonClickListener((dialog, button) -> {
                            return false;
                        }).setOkButtonTextInfo(new dialogstyle.DialogConfig()
                                .setBold(false)
                                .setFontColor(getResources().getColor(R.color.main_color)))
                        .setCancelButtonTextInfo(new dialogstyle.DialogConfig()
                                .setBold(false)
                                .setFontColor(Color.rgb(128,128,128)));
            }

        });


    }


    @Override
    public void onResume() {
        super.onResume();
        if(skipNextRefresh){
            skipNextRefresh = false;
            return;
        }

        // onResume also runs right after onCreate, so this is where the first load happens; later
        // returns to the screen reload the data.
        loadFriendInfo();
    }
}

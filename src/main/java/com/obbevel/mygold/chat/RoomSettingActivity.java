/*
 * Shows and edits the settings of one chat room, identified by the "type" and "id" intent extras.
 * Each resume without a pending update calls loadRoomInfo, which fetches the room from
 * ChatsServiceBackend, stores it in roomInfo and fills the views, with an owner layout and a
 * member layout. Name, tag and avatar edits each build an UpdateRoomReq and go through
 * sendRoomUpdate, which sets skipRefresh and reloads the info on success. The delete button picks
 * dissolve, leave, cancel-application or join from the owner flag and status. The silent switch is
 * stored locally per room and also sent to the server.
 */
package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.kongzue.dialog.util.BaseDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ActivityStyler;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import events.ActionEvent;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import org.greenrobot.eventbus.EventBus;
import dialoginterfaces.InputConfirmListener;
import dialogstyle.DialogConfig;
import dialogstyle.InputDialogConfig;
import retrofit2.Call;
import retrofit2.Response;
import dialogs.DialogBuilder;
import dialogs.DialogHelper;
import dialogs.InputDialog;
import media.ImageUtils;

public class RoomSettingActivity extends BaseActivity {
    /**
     * Null until a load response arrives; the click handlers for delete, share and avatar preview,
     * and chooseRoomType, check it so they do nothing useful before then.
     */
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public String roomType;
    public String roomId;
    /**
     * This is true between sendRoomUpdate and the next onResume or onPause.
     */
    public boolean skipRefresh;
    /**
     * Created on the first uploadAvatar call and reused by later uploads on this screen.
     */
    public AvatarUploader avatarUploader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any read of it during the base class's onCreate already
        // sees true.
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        ActivityStyler.apply(this);

        // Both extras may be absent and then stay null; requests send them as they are, and the
        // silent key becomes "rooom_silent:null".
        roomType = getIntent().getStringExtra("type");
        roomId = getIntent().getStringExtra("id");

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        findViewById(R.id.update_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar();
            }
        });
        findViewById(R.id.update_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRoomType();
            }
        });
        findViewById(R.id.update_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoomDesc();
            }
        });
        findViewById(R.id.update_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is capped at 12 characters by the dialog config. Null or empty input
                // returns true and sends nothing; any other text goes to updateName and the
                // listener returns false.
                InputDialog.showInput(RoomSettingActivity.this, "修改群名称", "输入群名称，不超过12个字", "确定", "取消").setInputConfig(new InputDialogConfig().setMaxLength(12).setCancelable(false)).setConfirmListener(new InputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog dialog, View v, String inputStr) {
                        if (Strings.isNullOrEmpty(inputStr)) {
                            return true;
                        }
                        updateName(inputStr);
                        return false;
                    }
                });
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first successful load there is no owner flag or status to choose a
                // dialog from, so the tap is ignored.
                if (roomInfo == null) {
                    return;
                }
                // The owner, status 0 and status 2 branches differ only in wording and all call
                // deleteRoom2. Any other status joins at once with no confirmation. These labels
                // match the delete_text that loadRoomInfo sets for the same cases.
                if (roomInfo.owner) {
                    DialogHelper.showConfirm(RoomSettingActivity.this, "解散群聊", "解散后此群将关闭，所有成员均无法再看到此群内的消息", "确定" + "解散群聊", "取消").setOnOkButtonClickListener((dialog, v1) -> {
                        deleteRoom2();
                        return false;
                    }).setOnCancelButtonClickListener((dialog, v1) -> {
                        return false;
                    }).setOkButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(getResources().getColor(R.color.main_color))).setCancelButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(Color.rgb(128, 128, 128)));
                } else if (roomInfo.status == 0) {
                    DialogHelper.showConfirm(RoomSettingActivity.this, "退出群聊", "退出后将不能再收到此群信息，加入需要重新申请", "确定" + "退出群聊", "取消").setOnOkButtonClickListener((dialog, v1) -> {
                        deleteRoom2();
                        return false;
                    }).setOnCancelButtonClickListener((dialog, v1) -> {
                        return false;
                    }).setOkButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(getResources().getColor(R.color.main_color))).setCancelButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(Color.rgb(128, 128, 128)));
                } else if (roomInfo.status == 2) {
                    DialogHelper.showConfirm(RoomSettingActivity.this, "取消申请", "正在等待群主审核，是否取消申请？", "确定" + "取消申请", "取消").setOnOkButtonClickListener((dialog, v1) -> {
                        deleteRoom2();
                        return false;
                    }).setOnCancelButtonClickListener((dialog, v1) -> {
                        return false;
                    }).setOkButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(getResources().getColor(R.color.main_color))).setCancelButtonTextInfo(new DialogConfig().setCancelable(false).setFontColor(Color.rgb(128, 128, 128)));
                } else {
                    joinRoom3();
                }
            }
        });
        findViewById(R.id.manage_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen only posts the event with the room's type and id; it opens nothing
                // itself.
                EventBus.getDefault().post(new ActionEvent("members", roomType, roomId));
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.show(RoomSettingActivity.this, R.layout.share_withwechat_dlg, new DialogBuilder.ShareDialogListener() {
                    @Override
                    public void onBind(DialogBuilder dialog, View view) {
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // An empty string is sent as the share text when room info has not
                                // loaded yet.
                                EventBus.getDefault().post(new ActionEvent("share_wx", roomInfo == null ? "" : roomInfo.shareText));
                            }
                        });
                    }
                }).show();
            }
        });
        ((ImageView) findViewById(R.id.avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no info or an empty avatar URL there is nothing to preview.
                if (roomInfo == null || Strings.isNullOrEmpty(roomInfo.avatar)) {
                    return;
                }
                ImageUtils.preview(RoomSettingActivity.this, roomInfo.avatar);
            }
        });
        findViewById(R.id.number_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("copy", "ButtonClick", null);
                // The room id is used both as the clip label and as the clip text. Any Throwable
                // from the clipboard is only printed, so a failure shows no toast.
                if (!Strings.isNullOrEmpty(roomId)) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(roomId, roomId);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast(RoomSettingActivity.this, "已复制到剪切板");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        SwitchCompat silent = findViewById(R.id.silent);
        // Reads the per-room flag from the multi-process default MMKV store, defaulting to false.
        // This runs before the listener is attached, so setting the initial state sends no report
        // or request.
        silent.setChecked(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false));
        silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                report(b ? "isSilent" : "notSilent", "keepSilent", ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));
                // The server call is fire-and-forget: both callbacks are empty, so a failed
                // request leaves the server unchanged with no message to the user.
                ApiClient.getInstance().create(ChatsServiceBackend.class).keepSilent(roomType, roomId, b).enqueue(new ActivityCallback<Void>(RoomSettingActivity.this) {
                    @Override
                    public void handleFailure(Call<Void> call, Throwable t) {

                    }

                    @Override
                    public void handleResponse(Call<Void> call, Response<Void> response) {

                    }
                });
                // The local flag is written on every toggle whatever the server outcome, so the
                // switch restores to the user's last choice next time.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("rooom_silent:" + roomId, b).commit();
            }
        });
    }

    /**
     * One request serves dissolving, leaving and cancelling an application. The server decides the
     * effect from the room and the user. A body status of 0 closes the screen; any other status
     * shows the server's message.
     */
    public final void deleteRoom2() {
        ChatsServiceBackend.DeleteRoomReq body = new ChatsServiceBackend.DeleteRoomReq();
        body.roomId = roomId;
        body.roomType = roomType;
        ApiClient.getInstance().create(ChatsServiceBackend.class).deleteRoom(body).enqueue(new ActivityCallback<ChatsServiceBackend.DeleteRoomRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.DeleteRoomRes> call, Throwable t) {
                ToastUtils.showToast(RoomSettingActivity.this, "网络异常请稍后再试");
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.DeleteRoomRes> call, Response<ChatsServiceBackend.DeleteRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status == 0) {
                        finish();
                    } else {
                        ToastUtils.showToast(RoomSettingActivity.this, response.body().message);
                    }
                } else {
                    ToastUtils.showToast(RoomSettingActivity.this, "网络异常请稍后再试");
                }
            }
        });
    }

    public final void joinRoom3() {
        // Without a base login the user is sent to WeChat login and no join request is made.
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }

        ChatsServiceBackend.RequestRoomReq body = new ChatsServiceBackend.RequestRoomReq();
        body.roomId = roomId;
        body.roomType = roomType;
        ApiClient.getInstance().create(ChatsServiceBackend.class).joinRoom(body).enqueue(new ActivityCallback<ChatsServiceBackend.JoinRoomRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                ToastUtils.showToast(RoomSettingActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-zero error is shown in a dialog. hasJoin means the user is now a
                    // member, so the chat room opens with the same type and id and this screen
                    // closes. Otherwise an application is pending, and reloading updates the
                    // status and button text.
                    if (response.body().error != 0) {
                        DialogHelper.showMessage(RoomSettingActivity.this, "提示", response.body().message, "确定");
                    } else if (response.body().hasJoin) {
                        Intent i = new Intent(RoomSettingActivity.this, ChatRoomActivity.class);
                        i.putExtra("type", roomType);
                        i.putExtra("id", roomId);
                        startActivity(i);
                        finish();
                    } else {
                        ToastUtils.showToast(RoomSettingActivity.this, "已发起申请");
                        loadRoomInfo();
                    }
                } else {
                    ToastUtils.showToast(RoomSettingActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An update reloads the room info itself, so skip one reload here.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }

        loadRoomInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A flag set while already resumed must not skip the reload on a later return.
        skipRefresh = false;
    }

    public final void loadRoomInfo() {
        // Both a network failure and an unsuccessful or empty response close the screen, because
        // the page cannot be shown without room info.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, true).enqueue(new ActivityCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.showToast(RoomSettingActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                // roomInfo is replaced before the success check, so it always holds the latest
                // response body.
                roomInfo = response.body();
                if (response.isSuccessful() && roomInfo != null) {

                    ((TextView) findViewById(R.id.name)).setText(Strings.nullToEmpty(roomInfo.name));

                    ImageView avatarImg = ((ImageView) findViewById(R.id.avatar));
                    // With an empty avatar URL the image view keeps whatever it showed before.
                    if (!Strings.isNullOrEmpty(roomInfo.avatar)) {
                        ApiClient.getImageLoader().load(roomInfo.avatar).into(avatarImg);
                    }

                    ((TextView) findViewById(R.id.number)).setText(Strings.nullToEmpty(roomId));
                    TextView typeText = ((TextView) findViewById(R.id.type_text));
                    // INVISIBLE rather than GONE keeps the tag's space in the layout when the room
                    // has no tag.
                    if (Strings.isNullOrEmpty(roomInfo.tag)) {
                        typeText.setVisibility(View.INVISIBLE);
                    } else {
                        typeText.setVisibility(View.VISIBLE);
                        typeText.setText(roomInfo.tag);
                    }
                    ((TextView) findViewById(R.id.desc_text)).setText(Strings.nullToEmpty(roomInfo.desc));

                    // Only the owner sees the avatar, name and type edit controls and the income
                    // figures. A non-owner's delete label follows status: 0 gives leave, 2 gives
                    // cancel application, and anything else gives join.
                    if (roomInfo.owner) {
                        findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                        findViewById(R.id.update_name).setVisibility(View.VISIBLE);
                        findViewById(R.id.income_box).setVisibility(View.VISIBLE);
                        findViewById(R.id.update_type_enable).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.day_income)).setText(Strings.nullToEmpty(roomInfo.todayIncome));
                        ((TextView) findViewById(R.id.total_income)).setText(Strings.nullToEmpty(roomInfo.totalIncome));
                        ((TextView) findViewById(R.id.delete_text)).setText("解散群聊");
                    } else {
                        findViewById(R.id.update_image).setVisibility(View.GONE);
                        findViewById(R.id.update_name).setVisibility(View.GONE);
                        findViewById(R.id.update_type_enable).setVisibility(View.GONE);
                        TextView text = ((TextView) findViewById(R.id.delete_text));
                        if (roomInfo.status == 0) {
                            text.setText("退出群聊");
                        } else if (roomInfo.status == 2) {
                            text.setText("取消申请");
                        } else {
                            text.setText("加入群聊");
                        }
                        findViewById(R.id.income_box).setVisibility(View.GONE);
                    }

                    TextView newMessage = ((TextView) findViewById(R.id.new_message));
                    // Shown only when the server sends non-empty text.
                    if (Strings.isNullOrEmpty(roomInfo.newMembers)) {
                        newMessage.setVisibility(View.INVISIBLE);
                    } else {
                        newMessage.setVisibility(View.VISIBLE);
                        newMessage.setText(roomInfo.newMembers);
                    }

                    ((TextView) findViewById(R.id.member_text)).setText("群成员(" + roomInfo.members + "/" + roomInfo.maxMembers + ")");
                } else {
                    ToastUtils.showToast(RoomSettingActivity.this, "网络异常,请稍后再试");
                    finish();
                }
            }
        });
    }

    public final void openRoomDesc() {
        Intent i = new Intent(this, RoomDescActivity.class);
        i.putExtra("type", roomType);
        i.putExtra("id", roomId);
        // onActivityResult branches on the result code, not on this request code. A reload happens
        // only if the description screen returns result code 2 with a data intent.
        startActivityForResult(i, 2);
    }

    public final void chooseRoomType() {
        // Silently ignored for non-owners and before room info has loaded.
        if (roomInfo != null && roomInfo.owner) {
            startActivityForResult(new Intent(this, SelectRoomTypeActivity.class), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 with data is read as a type choice. For example, typeId "abc" becomes tag
        // "abc" in an UpdateRoomReq. Result code 2 with data triggers a reload. Any other result,
        // or a missing data intent, does nothing.
        if (resultCode == 1 && data != null) {
            String typeId = data.getStringExtra("typeId");
            ChatsServiceBackend.UpdateRoomReq body = new ChatsServiceBackend.UpdateRoomReq();
            body.roomId = roomId;
            body.roomType = roomType;
            body.tag = typeId;
            sendRoomUpdate(body);
        } else if (resultCode == 2 && data != null) {
            loadRoomInfo();
        }
    }

    /**
     * Sends only the new name and the room's identifiers, through the same path as tag and avatar
     * changes.
     */
    public final void updateName(String inputStr) {
        ChatsServiceBackend.UpdateRoomReq body = new ChatsServiceBackend.UpdateRoomReq();
        body.name = inputStr;
        body.roomId = roomId;
        body.roomType = roomType;
        sendRoomUpdate(body);
    }

    /**
     * Sets the flag before the request. When called from onActivityResult, which Android runs
     * before onResume, the resume that follows skips its reload and the success response reloads
     * instead. A failed update shows a toast and leaves the shown values unchanged.
     */
    public final void sendRoomUpdate(ChatsServiceBackend.UpdateRoomReq body) {
        skipRefresh = true;
        ApiClient.getInstance().create(ChatsServiceBackend.class).updateRoom(body).enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.showToast(RoomSettingActivity.this, "网络异常,请稍后再试");
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The server reports business errors through a non-zero error field even when
                    // HTTP succeeds; its message is shown as the toast.
                    if (response.body().error == 0) {
                        ToastUtils.showToast(RoomSettingActivity.this, "修改成功");
                        loadRoomInfo();
                    } else {
                        ToastUtils.showToast(RoomSettingActivity.this, response.body().message);
                    }
                } else {
                    ToastUtils.showToast(RoomSettingActivity.this, "网络异常请稍后再试");
                }
            }
        });
    }

    public final void uploadAvatar() {
        if (avatarUploader == null) {
            avatarUploader = new AvatarUploader();
        }
        ImageUtils.selectPictures(this, true, true, false, true, 0, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> datum) {
                // An empty result list leaves the screen unchanged and shows no loading popup.
                if (datum.isEmpty()) {
                    return;
                }
                LocalMedia data = datum.get(0);
                // Prefers the cropped file, then the compressed one, then the original path.
                String path = data.isCut() ? data.getCutPath() : (data.isCompressed() ? data.getCompressPath() : data.getPath());
                // The loading popup cannot be closed by touching outside, but Back can close it.
                // The upload callback dismisses it on both success and failure.
                BasePopupView loading = new XPopup.Builder(RoomSettingActivity.this).popupAnimation(PopupAnimation.NoAnimation).hasShadowBg(false).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.FALSE).asLoading(null, R.layout.loading).show();
                avatarUploader.upload(RoomSettingActivity.this, path, data.getMimeType(), new AvatarUploader.AvatarUploadCallback() {
                    @Override
                    public void onUploadResult(boolean success, String msg, String url) {
                        loading.dismiss();
                        if (success) {
                            // The uploaded image's URL then goes to the server as a room update
                            // like any other edit.
                            updateAvatar(url);
                        } else {
                            ToastUtils.showToast(RoomSettingActivity.this, msg);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Only the avatar URL and the room's identifiers are set, so this update changes the picture
     * alone through sendRoomUpdate.
     */
    public final void updateAvatar(String avatar) {
        ChatsServiceBackend.UpdateRoomReq body = new ChatsServiceBackend.UpdateRoomReq();
        body.avatar = avatar;
        body.roomId = roomId;
        body.roomType = roomType;
        sendRoomUpdate(body);
    }
}

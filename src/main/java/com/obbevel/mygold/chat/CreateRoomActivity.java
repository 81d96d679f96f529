/*
 * Lets the user pick a room type, fill in a name, description and avatar, and submit them to the
 * backend to create a chat room. On start it requests form defaults (title, default name, button
 * text, avatar, readme link) and opens the type picker at the same time; the chosen type comes
 * back through onActivityResult. Every input change (checkbox, name text, type pick, defaults
 * arriving) calls refreshSubmitButton, which decides whether submitting is allowed. Picking an
 * avatar uploads it first and keeps the returned URL in avatarUrl, which createRoom2 sends; on
 * success the screen closes and posts an ActionEvent so the new room is opened.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;

import com.lxj.xpopup.enums.PopupAnimation;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import media.ImageUtils;

public class CreateRoomActivity extends BaseActivity {
    /**
     * Null until fetchRoomInfo succeeds; while null, submit stays disabled and the readme link
     * does nothing.
     */
    public ChatsServiceBackend.CreateRoomInfo roomInfo;
    public AvatarUploader mediaUploader;
    /**
     * Set only from the type picker's "typeId" extra; null or empty keeps submit disabled.
     */
    public String roomType;

    /**
     * Remote URL from the last successful upload; stays null when no avatar was uploaded, and then
     * the request carries a null avatar.
     */
    public String avatarUrl;

    public final void createRoom2() {
        // Disabling first stops repeated taps from sending duplicate create requests while one is
        // in flight; every failure path below re-enables it so the user can retry.
        findViewById(R.id.button).setEnabled(false);

        EditText nameEt = findViewById(R.id.name);
        EditText descEt = findViewById(R.id.desc);

        ChatsServiceBackend.CreateRoomReq req = new ChatsServiceBackend.CreateRoomReq();
        req.avatar = this.avatarUrl;
        req.name = nameEt.getText().toString();
        req.desc = descEt.getText().toString();
        req.type = roomType;
        // Passed through unchanged from the launching intent; null when the extra is absent.
        req.param0 = getIntent().getStringExtra("param0");

        ApiClient.getInstance()
                .service(ChatsServiceBackend.class)
                .createRoom(req)
                .enqueue(new ActivityCallback<ChatsServiceBackend.CreateRoomRes>(this){

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.CreateRoomRes> call, Throwable t) {
                        /*
                        * 网络异常
                         */
                        findViewById(R.id.button).setEnabled(true);
                        ToastUtils.showToast(CreateRoomActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.CreateRoomRes> call, Response<ChatsServiceBackend.CreateRoomRes> response) {
                        ChatsServiceBackend.CreateRoomRes res = response.body();
                        // An HTTP error status or an empty body is treated the same as a network
                        // failure.
                        if(!response.isSuccessful() || res == null){
                            findViewById(R.id.button).setEnabled(true);
                            ToastUtils.showToast(CreateRoomActivity.this, "网络异常，请稍后再试");
                            return;
                        }
                        // A non-zero error is a rejection by the server; its message is shown,
                        // with null turned into an empty string.
                        if(res.error != 0){
                            findViewById(R.id.button).setEnabled(true);

                            ToastUtils.showToast(CreateRoomActivity.this, Strings.nullToEmpty(res.message));
                            return;
                        }

                        // The event carries the room type and id reported by the server, not the
                        // locally chosen roomType.
                        finish();
                        EventBus.getDefault().post(new ActionEvent("chat", res.roomType, res.roomId));
                    }
                });
    }
    public final void fetchRoomInfo(){
        ApiClient.getInstance()
                .service(ChatsServiceBackend.class)
                .getCreateRoomInfo()
                .enqueue(new ActivityCallback<ChatsServiceBackend.CreateRoomInfo>(this){

                    @Override
                    public void handleFailure(Call<ChatsServiceBackend.CreateRoomInfo> call, Throwable t) {
                        /*
                        * 网络异常
                         */
                        ToastUtils.showToast(CreateRoomActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<ChatsServiceBackend.CreateRoomInfo> call, Response<ChatsServiceBackend.CreateRoomInfo> response) {
                        if(!response.isSuccessful() || response.body() == null){
                            ToastUtils.showToast(CreateRoomActivity.this, "网络异常，请稍后再试");
                            return;
                        }

                        // Stored before the views are filled so that the TextWatcher fired by
                        // setText below, and the final refresh, see a non-null roomInfo.
                        roomInfo = response.body();
                        TextView titleTv = findViewById(com.kwad.sdk.R.id.title);
                        titleTv.setText(Strings.nullToEmpty(roomInfo.title));

                        EditText nameEt = findViewById(R.id.name);
                        // setText triggers the name TextWatcher, which already runs
                        // refreshSubmitButton once.
                        nameEt.setText(Strings.nullToEmpty(roomInfo.name));

                        TextView submitBtn = findViewById(R.id.button);
                        submitBtn.setText(Strings.nullToEmpty(roomInfo.button));

                        ImageView avatarIv = findViewById(R.id.avatar);

                        // With no avatar in the defaults the layout's own image is left in place.
                        if(!Strings.isNullOrEmpty(roomInfo.avatar)){
                            ApiClient.getImageLoader()
                                    .load(roomInfo.avatar)
                                    .into(avatarIv);
                        }
                        // The prefilled name may already meet the length rule, so the button state
                        // is recomputed now that roomInfo is set.
                        refreshSubmitButton();
                    }
                });
    }

    /**
     * Checks in order: agreement checkbox ticked, a type chosen, defaults loaded, name at least 2
     * characters; the first failing check disables the button and returns. Example: with all else
     * set, name "A" has length 1 < 2 and stays disabled, while "AB" enables it.
     */
    public final void refreshSubmitButton() {
        CheckBox checkBox = findViewById(R.id.checkbox_1);
        TextView submitBtn = findViewById(R.id.button);
        EditText nameEt = findViewById(R.id.name);
        if(!checkBox.isChecked()){
            submitBtn.setEnabled(false);
            return;
        }
        if(Strings.isNullOrEmpty(roomType)){
            submitBtn.setEnabled(false);
            return;
        }

        if(roomInfo == null){
            submitBtn.setEnabled(false);
            return;
        }

        if(nameEt.getText().length() < 2){
            submitBtn.setEnabled(false);
            return;
        }


        submitBtn.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data counts; a cancelled picker returns RESULT_CANCELED (0) and
        // leaves roomType as it was. The request code is not checked.
        if(resultCode == 1 && data != null){
            roomType = data.getStringExtra("typeId");
            TextView tv = findViewById(R.id.type);
            tv.setText(data.getStringExtra("typeName"));

            refreshSubmitButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place while BaseActivity's onCreate
        // runs.
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);

        // Created before the listeners so uploadAvatar always has an uploader to use.
        this.mediaUploader = new AvatarUploader();


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.upload_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadAvatar();

            }
        });

        findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateRoomActivity.this, SelectRoomTypeActivity.class);
                startActivityForResult(intent, 1);

            }
        });

        findViewById(R.id.readme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The readme URL only exists once the defaults have loaded, so taps before that
                // are ignored.
                if(roomInfo != null){

                    Intent intent = new Intent(CreateRoomActivity.this, WebviewActivityPlus.class);
                    intent.putExtra("url", roomInfo.readme);
                    startActivity(intent);

                }
            }
        });

        CheckBox checkBox = findViewById(R.id.checkbox_1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSubmitButton();
            }
        });
        EditText nameEt = findViewById(R.id.name);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitButton();
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom2();
            }
        });



        // The info request and the type picker run in parallel and can finish in either order;
        // both paths end in refreshSubmitButton, so the button state is right whichever comes
        // last.
        fetchRoomInfo();

        Intent intent = new Intent(this, SelectRoomTypeActivity.class);
        // Uses request code 1, the same as the type row, so both launches are handled by
        // onActivityResult alike.
        startActivityForResult(intent, 1);

    }

    public void uploadAvatar(){
        ImageUtils.pickImage(this, true, true, false, true, 0, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // An empty pick is ignored, and only the first item is used.
                if(result.isEmpty()) return;
                LocalMedia media = result.get(0);
                // Prefers the cropped file, then the compressed one, then the original path.
                String photoPath = media.isCut() ? media.getCutPath() : (media.isCompressed() ? media.getCompressPath() : media.getPath());
                // The loading popup cannot be closed by touching outside it, but the back key
                // dismisses it.
                BasePopupView popupView = new com.lxj.xpopup.XPopup.Builder(CreateRoomActivity.this)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .hasShadowBg(false)
                        .dismissOnBackPressed(Boolean.TRUE)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .asLoading(null, R.layout.loading)
                        .show();
                mediaUploader.upload(CreateRoomActivity.this, photoPath, media.getMimeType(), new AvatarUploader.AvatarUploadCallback() {
                    @Override
                    public void onUploadResult(boolean success, String message, String uploadedUrl) {
                        // The popup is closed on both success and failure.
                        popupView.dismiss();
                        if(success){
                            // avatarUrl changes only on success; the preview loads the local file
                            // instead of downloading uploadedUrl.
                            avatarUrl = uploadedUrl;
                            ImageView avatarIv = (ImageView) findViewById(R.id.avatar);

                            File file = new File(photoPath);
                            ApiClient.getImageLoader()
                                    .load(file)
                                    .into(avatarIv);

                        }
                        else{
                            // On failure the previous avatarUrl and preview are kept.
                            ToastUtils.showToast(CreateRoomActivity.this, message);
                        }

                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}

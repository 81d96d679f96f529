/*
 * Runs the profile editing screen. Each time the screen resumes, it fetches the user profile and
 * fills in the avatar, nickname, bio, user id, phone binding and real-name status; the result is
 * kept in profileRes for the phone row. Changing the avatar is a chain of steps: storage
 * permission, then camera permission, then the picture selector, then uploadAvatarImage gets an
 * upload URL and content type, uploadFile PUTs the image there with OkHttp, and editAvatar tells
 * the backend to switch avatars. Nickname and bio share one edit dialog whose type field picks the
 * text view to update, and the WeChat rebind dialog sends an authorization request.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.login.WxChangeEvent;
import com.obbevel.mygold.my.WxStateModel;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.Logger;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import dialogs.DialogBuilder;

import media.ImageUtils;

import editdialog.EditInfoDialog;

import app.bindphone.BindPhoneDialog;

public class EditProfileActivity extends BaseActivity implements Refreshable {
    /**
     * Created by the first nickname or bio click and reused after that; type, text and max length
     * are reset on every open, so any leftover values are overwritten.
     */
    public EditInfoDialog editPopup;
    /**
     * Null until the first successful loadUserInfo response; until then the phone row's click does
     * nothing.
     */
    public UgcVideoServiceBackend.ProfileRes profileRes;
    public RelativeLayout titleLayout;
    public TextView userIdText;
    public TextView phoneText;
    public TextView realNameText;
    public ImageView realNameImage;

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated. Registering the two rows through viewClick sends their taps to onClick below.
     */
    public final void initViews() {
        phoneText = findViewById(R.id.tv_bind_phone);
        realNameText = findViewById(R.id.tv_has_real_name);
        realNameImage = findViewById(R.id.img_real_name);
        viewClick(findViewById(R.id.rl_bind_phone), findViewById(R.id.rl_real_name));
    }

    /**
     * Requests user-info scope and packs a WxStateModel as JSON into the state field. sendReq
     * returning false means the request could not be handed off, so the event is reported and an
     * install hint is shown; no result is returned to this method either way.
     */
    public final void loginWechat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        WxStateModel wxStateModel = new WxStateModel("", true);
        req.state = new Gson().toJson(wxStateModel);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        boolean wx = iwxapi.sendReq(req);
        if (!wx) {
            report("loginWechat", "noinstall", null);
            ToastUtils.showToast(this, "无法打开微信，请先安装微信");
        }
    }

    /**
     * The backend call takes no arguments. Results: code 0 gives onResult(true, "") and reloads
     * the avatar view; any other code gives a failed-review message; an HTTP error or transport
     * failure gives a network message with the cause appended. Every callback use checks for null,
     * so callers may pass null.
     */
    public final void editAvatar(String url, @Nullable UploadCallback callback) {
        UgcVideoServiceBackend service = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
        Call<UgcVideoServiceBackend.EditAvatarRes> call = service.editavatar();
        call.enqueue(new ActivityCallback<UgcVideoServiceBackend.EditAvatarRes>(this) {
            @Override
            public void handleResponse(@NonNull Call<UgcVideoServiceBackend.EditAvatarRes> call, @NonNull Response<UgcVideoServiceBackend.EditAvatarRes> response) {
                if (response.isSuccessful()) {
                    UgcVideoServiceBackend.EditAvatarRes editAvatarRes = response.body();
                    if (editAvatarRes.code == 0) {
                        if(callback != null) {
                            callback.onResult(true, "");
                        }
                        // 更新头像
                        CircleImageView avatar = findViewById(R.id.avatar);
                        // An empty avatar URL in the reply leaves the current image in place.
                        if (!editAvatarRes.avatar.isEmpty()) {
                            ApiClient.getImageLoader().load(editAvatarRes.avatar).into(avatar);
                        }
                    } else {
                        if(callback != null) {
                            callback.onResult(false, "头像审核未通过");
                        }
                    }
                } else {
                    if(callback != null) {
                        callback.onResult(false, "网络异常:" + response.message());
                    }
                }
            }

            @Override
            public void handleFailure(@NonNull Call<UgcVideoServiceBackend.EditAvatarRes> call, @NonNull Throwable t) {
                if(callback != null) {
                    callback.onResult(false, "网络异常:" + t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Returns the text after the last dot, or the input unchanged when there is none. Examples:
     * "/a/b.c.jpg" gives "jpg", "photo" stays "photo", "x." stays "x." because of the bound below,
     * "" stays "", and null is returned as null.
     */
    public final String getFileExtension(String path) {
        String ext = path;

        if (ext != null && ext.length() > 0) {
            int i = ext.lastIndexOf('.');

            // i < length-1 rules out a trailing dot, so the returned extension is never empty when
            // the input is non-empty.
            if (i > -1 && i < ext.length() - 1) {
                ext = ext.substring(i + 1);
            }
        }

        return ext;
    }

    /**
     * Receives taps only from the views registered through viewClick in initViews; each branch
     * first reports a click event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bind_phone:
                report("bindPhoneClick", "click", null);
                if (null != profileRes) {
                    // The dialog hint depends on whether the last loaded profile already has a
                    // mobile number.
                    String bindHint = TextUtils.isEmpty(profileRes.mobile) ? "绑定手机号" : "更换手机号";
                    new BindPhoneDialog(this, bindHint).setResultListener(this::onBindPhoneResult);
                }
                break;
            case R.id.rl_real_name:
                report("realNameClick", "click", null);
                showIdCardVerify(this::onRealNameResult);
                break;
        }
    }

    /**
     * Reloads whether or not binding succeeded, so the phone row always reflects the server state
     * afterwards.
     */
    private void onBindPhoneResult(boolean success) {
        loadUserInfo();
    }

    /**
     * Only a successful verification triggers a reload, because a failure leaves the real-name
     * status unchanged.
     */
    private void onRealNameResult(Boolean success) {
        if (success) {
            loadUserInfo();
        }
    }

    /**
     * On success, editAvatar passes an empty message; failures carry a readable reason, sometimes
     * with a numeric stage tag.
     */
    public interface UploadCallback {
        void onResult(boolean success, String msg);
    }

    /**
     * Calls straight through, so callback must be non-null.
     */
    public static void notifyUploadResult(UploadCallback callback, boolean success, String msg) {
        callback.onResult(success, msg);
    }

    /**
     * OkHttp delivers uploadFile's results on a background thread; posting to the UI thread lets
     * the final callback dismiss popups and show toasts.
     */
    private void postUploadResult(UploadCallback callback, boolean success, String msg) {
        runOnUiThread(() -> {notifyUploadResult(callback, success, msg);});
    }

    /**
     * Order matters: the layout must be set before initViews and the lookups below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);

        initViews();

        titleLayout = findViewById(R.id.rl_title);
        ViewUtils.setupTitleBar(titleLayout);

        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ImageButton buttonBack = findViewById(R.id.back);
        RelativeLayout avatarLayout = findViewById(R.id.avatarlayout);
        RelativeLayout authorLayout = findViewById(R.id.authorlayout);
        RelativeLayout descLayout = findViewById(R.id.desclayout);
        TextView authorText = findViewById(R.id.author);
        TextView descText = findViewById(R.id.desc);
        userIdText = findViewById(R.id.tv_user_id);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The avatar row only starts the permission chain; picking and uploading follow from its
        // callbacks.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        // Nickname edit. It shares the one editPopup with the bio row.
        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whichever row is tapped first creates the dialog and attaches the listener, so
                // the listener reads editPopup.type when a result arrives to decide which field to
                // update.
                if (editPopup == null) {
                    editPopup = new EditInfoDialog(EditProfileActivity.this);

                    Window window = editPopup.getWindow();
                    window.getAttributes();
                    // Asks for the keyboard to be shown as soon as the dialog opens.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    editPopup.setOnEditListener(new EditInfoDialog.OnEditListener() {
                        @Override
                        public void onEdited(UgcVideoServiceBackend.EditAuthorRes editAuthorRes) {
                            if (editAuthorRes.code == 0) {
                                if (editPopup.type == 0) {
                                    TextView author = findViewById(R.id.author);
                                    author.setText(editAuthorRes.author);
                                } else {
                                    TextView desc = findViewById(R.id.desc);
                                    desc.setText(editAuthorRes.author);
                                }
                            } else {
                                ToastUtils.showToast(EditProfileActivity.this, "审核未通过");
                            }
                        }
                    });
                }
                // Type 0 means nickname, capped at 15 characters and prefilled with the current
                // text trimmed.
                editPopup.type = 0;
                editPopup.text = authorText.getText().toString().trim();
                editPopup.setMaxLength(15);
                editPopup.show();
            }
        });
        // Bio edit. It is the same as the nickname branch except for type 1 and a 100-character
        // cap.
        descLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (editPopup == null) {
                                                  editPopup = new EditInfoDialog(EditProfileActivity.this);

                                                  Window window = editPopup.getWindow();
                                                  window.getAttributes();
                                                  window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                                  editPopup.setOnEditListener(new EditInfoDialog.OnEditListener() {
                                                      @Override
                                                      public void onEdited(UgcVideoServiceBackend.EditAuthorRes editAuthorRes) {
                                                          if (editAuthorRes.code == 0) {
                                                              if (editPopup.type == 0) {
                                                                  TextView author = findViewById(R.id.author);
                                                                  author.setText(editAuthorRes.author);
                                                              } else {
                                                                  TextView desc = findViewById(R.id.desc);
                                                                  desc.setText(editAuthorRes.author);
                                                              }
                                                          } else {
                                                              ToastUtils.showToast(EditProfileActivity.this, "审核未通过");
                                                          }
                                                      }
                                                  });
                                              }
                                              editPopup.text = descText.getText().toString().trim();
                                              editPopup.type = 1;
                                              editPopup.setMaxLength(100);
                                              editPopup.show();
                                          }
                                      }
        );

        // Opens a confirmation dialog before the WeChat authorization starts.
        findViewById(R.id.rl_change_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWxDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloading on every resume also covers the first load after onCreate and any return from
     * other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    /**
     * Delivered on the main thread, so loadUserInfo's views can be updated directly after a WeChat
     * rebind event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxChangeEvent(WxChangeEvent event) {
        Logger.info("EditProfile", "onWxChangeEvent: 收到换绑微信事件");
        loadUserInfo();
    }

    /**
     * 构建上传文件的请求体
     *
     * @param contentType 文件类型
     * @param path 文件路径或 Uri
     * @return 返回RequestBody
     * @throws IllegalArgumentException path == null
     * @throws IOException
     */
    @NonNull
    public final RequestBody buildRequestBody(String contentType, String path) throws IOException {
        // A null path is rejected up front, before any Uri parsing.
        if (path == null) {
            throw new IllegalArgumentException();
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
            return RequestBody.create(MediaType.parse(contentType), new File(uri.getPath()));
        } else {
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                final ContentResolver resolver = getContentResolver();
                // For other schemes, such as content Uris, the descriptor is opened only to learn
                // the length and is closed right away.
                final AssetFileDescriptor finalAssetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
                // getLength can return AssetFileDescriptor.UNKNOWN_LENGTH (-1), which OkHttp
                // treats as an unknown content length.
                final long length = finalAssetFileDescriptor.getLength();
                finalAssetFileDescriptor.close();
                try {
                    return new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MediaType.parse(contentType);
                        }

                        @Override
                        public long contentLength() throws IOException {
                            return length;
                        }

                        @Override
                        public void writeTo(@NonNull BufferedSink sink) throws IOException {
                            // Each writeTo opens a fresh stream, so the body can be written more
                            // than once; try-with-resources closes it after every write.
                            try (Source source = Okio.source(resolver.openInputStream(uri))) {
                                sink.writeAll(source);
                            }
                        }
                    };
                } catch (Exception e) {
                    // Holds the descriptor so the block after the outer try can close it.
                    assetFileDescriptor = finalAssetFileDescriptor;
                }
            } catch (Exception ignore) {
            }
            // If opening the content Uri throws, that exception is swallowed and control reaches
            // this point with nothing to close.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException ignore) {
                }
            }
            // Fallback when the streaming body could not be built: a File body is made from the
            // Uri's full string.
            return RequestBody.create(MediaType.parse(contentType), new File(uri.toString()));
        }
    }

    /**
     * The permission result goes to openPictureSelector as its granted flag, so the selector opens
     * whether the camera is granted or denied.
     */
    public final void requestCameraPermission() {
        requestOnePermission(getRequestPermissionModel(Manifest.permission.CAMERA), this::openPictureSelector);
    }

    /**
     * Storage is asked first. Only a grant moves on to the camera request; a denial ends the chain
     * with a toast.
     */
    public final void requestStoragePermission() {
        requestOnePermission(getRequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                if (result) {
                    requestCameraPermission();
                } else {
                    ToastUtils.showToast(EditProfileActivity.this, "无法读取文件，请检查是否已授予存储空间权限");
                }
            }
        });
    }

    /**
     * granted is passed through to ImageUtils.selectImage. Any exception thrown while opening the
     * selector becomes an "insufficient permission" toast.
     */
    public void openPictureSelector(boolean granted) {
        try {
            ImageUtils.selectImage(this, true, granted, true, false, 0, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> localMediaList) {
                    // An empty selection does nothing, so no upload or loading popup starts.
                    if (localMediaList.isEmpty()) {
                        return;
                    }
                    // Only the first selected item is used, and it is uploaded through its
                    // getCutPath value.
                    String path = localMediaList.get(0).getCutPath();
                    uploadAvatarImage(path);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(this, "权限不足");
        }
    }

    /**
     * Cancel only dismisses; confirm dismisses first and then starts loginWechat.
     */
    public final void showChangeWxDialog() {
        DialogBuilder.show(this, R.layout.dialog_change_wx, new DialogBuilder.ShareDialogListener() {
            @Override
            public void onBind(final DialogBuilder bottomDialog, @NonNull View view) {
                View tvCancel = view.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                View tvSure = view.findViewById(R.id.tv_sure);
                tvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                        loginWechat();
                    }
                });
            }
        }).show();
    }

    /**
     * Fetches the profile and refreshes every row. An empty avatar, nickname or bio keeps what the
     * view already shows, while phone and real-name status are always overwritten. Both an HTTP
     * error and a transport failure show the same network toast.
     */
    public final void loadUserInfo() {
        UgcVideoServiceBackend service = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
        Call<UgcVideoServiceBackend.ProfileRes> call = service.userinfo();
        call.enqueue(new ActivityCallback<UgcVideoServiceBackend.ProfileRes>(this) {
            @Override
            public void handleResponse(@NonNull Call<UgcVideoServiceBackend.ProfileRes> call, @NonNull Response<UgcVideoServiceBackend.ProfileRes> response) {
                if (response.isSuccessful()) {
                    // Stored before the views are filled, so the phone row's onClick sees the
                    // latest mobile value.
                    profileRes = response.body();
                    userIdText.setText(profileRes.uid);
                    // 更新头像
                    CircleImageView avatar = findViewById(R.id.avatar);
                    if (!profileRes.avatar.isEmpty()) {
                        ApiClient.getImageLoader().load(profileRes.avatar).into(avatar);
                    }
                    // 更新作者,简介
                    TextView author = findViewById(R.id.author);
                    if (!profileRes.author.isEmpty()) {
                        author.setText(profileRes.author);
                    }
                    TextView desc = findViewById(R.id.desc);
                    if (!profileRes.desc.isEmpty()) {
                        desc.setText(profileRes.desc);
                    }

                    // An empty mobile shows the "unbound" label; otherwise the number itself is
                    // shown.
                    if (TextUtils.isEmpty(profileRes.mobile)) {
                        phoneText.setText("未绑定");
                    } else {
                        phoneText.setText(profileRes.mobile);
                    }
                    realNameText.setText(profileRes.idcard_checked ? "已认证" : "未认证");
                    // INVISIBLE, rather than GONE, hides the indicator once verified while keeping
                    // its layout space.
                    realNameImage.setVisibility(profileRes.idcard_checked ? View.INVISIBLE : View.VISIBLE);
                } else {
                    // 获取失败
                    ToastUtils.showToast(EditProfileActivity.this, "网络异常, 请稍后再试");
                }
            }

            @Override
            public void handleFailure(@NonNull Call<UgcVideoServiceBackend.ProfileRes> call, @NonNull Throwable t) {
                ToastUtils.showToast(EditProfileActivity.this, "网络异常, 请稍后再试");
            }
        });
    }

    /**
     * Forwards the views to ClickBinder with this activity as the target, which is how onClick
     * receives their taps.
     */
    public void viewClick(View... view) {
        ClickBinder.bind(this, view);
    }

    /**
     * PUTs the file at path to url. Failures are tagged by stage: "1:" when the body can't be
     * built, "2:" for a transport failure, and "3:" for a non-2xx reply. Success hands off to
     * editAvatar with the same wrapped callback.
     */
    public final void uploadFile(String path, String url, String contentType, UploadCallback callback) {
        UploadCallback callback2 = null;
        if (callback != null) {
            // Wraps the caller's callback so every result reaches it on the UI thread, including
            // results triggered from OkHttp's background thread.
            callback2 = (success, msg) -> {postUploadResult(callback, success, msg);};
        }
        try {
            // create RequestBody instance from file
            RequestBody requestBody = null;
            try {
                requestBody = buildRequestBody(contentType, path);
            } catch (Exception e) {
                // If the body cannot be built, callback gets the failure, or a toast is shown
                // when there is no callback.
                if (callback2 != null) {
                    // With a callback, the error goes back to the caller; without one, it is shown
                    // as a toast here.
                    callback2.onResult(false, "上传失败"+"1:" + e.getLocalizedMessage());
                } else {
                    ToastUtils.showToast(this, "上传失败"+"1:" + e.getLocalizedMessage());
                }
                // Returns before any request is made.
                return;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .put(requestBody)
                    .build();
            UploadCallback finalCallback = callback2;
            ApiClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    // handle failure
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (finalCallback != null) {
                        finalCallback.onResult(false, "上传失败"+ "2:" + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                    try {
                    // Results after the activity ends are dropped here too; the finally block
                    // still closes the response.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // 调用修改头像接口
                        editAvatar(url, finalCallback);
                    } else {
                        if (finalCallback != null) {
                            finalCallback.onResult(false, "上传失败" + "3:" + response.message());
                        }
                    }
                    } finally {
                        // Closing in finally releases the connection on every path, including the
                        // early return above.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // Catches anything thrown while building or enqueuing the request; this path shows a
            // toast and never calls the callback.
            ToastUtils.showToast(this, "上传失败");
        }
    }

    /**
     * Shows a loading popup that reports its show and dismiss to EventTracker, asks the backend
     * for an upload URL and content type keyed by the file extension, then passes both to
     * uploadFile. Every failure path dismisses the popup and shows a toast.
     */
    public final void uploadAvatarImage(String path) {
        try {
            // 显示加载loading
            BasePopupView loadingPopup = new XPopup.Builder(this)
                    .setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {

                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);
                            EventTracker.getInstance().setPopupShowing(false, popupView.getClass().getName());
                        }

                        @Override
                        public void onShow(BasePopupView popupView) {
                            super.onShow(popupView);
                            EventTracker.getInstance().setPopupShowing(true, popupView.getClass().getName());
                        }
                    })
                    .popupAnimation(com.lxj.xpopup.enums.PopupAnimation.NoAnimation)
                    .hasShadowBg(false)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .asLoading(null, R.layout.loading).show();
            // 1. 获取上传路径
            String extension = getFileExtension(Strings.nullToEmpty(path));
            // 获取图片路径
            UgcVideoServiceBackend service = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
            Call<UgcVideoServiceBackend.GetUploadPathRes> call = service.getImgUploadPath(extension);
            call.enqueue(new ActivityCallback<UgcVideoServiceBackend.GetUploadPathRes>(this) {
                // Called on the UI thread through postUploadResult. Both outcomes dismiss the
                // popup; only a failure also shows the message.
                private void finishUpload(BasePopupView loadingPopup, boolean success, String msg) {
                    if (success) {
                        loadingPopup.dismiss();
                    } else {
                        loadingPopup.dismiss();
                        ToastUtils.showToast(EditProfileActivity.this, msg);
                    }
                }

                @Override
                public void handleResponse(@NonNull Call<UgcVideoServiceBackend.GetUploadPathRes> call, @NonNull Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                    // A missing body counts as a failure, just like an HTTP error.
                    if (response.isSuccessful() && response.body() != null) {
                        uploadFile(path, response.body().url, response.body().contentType, (success, s) -> {
                            finishUpload(loadingPopup, success, s);
                        });
                    } else {
                        // The failure paths here use smartDismiss, while finishUpload uses
                        // dismiss.
                        loadingPopup.smartDismiss();
                        ToastUtils.showToast(EditProfileActivity.this, "网络异常, 请稍后再试");
                    }
                }

                @Override
                public void handleFailure(@NonNull Call<UgcVideoServiceBackend.GetUploadPathRes> call, @NonNull Throwable t) {
                    loadingPopup.smartDismiss();
                    ToastUtils.showToast(EditProfileActivity.this, "网络异常, 请稍后再试");
                }
            });
        } catch (Exception ignored) {
            // Any exception while building the popup or enqueuing the request shows the same
            // "insufficient permission" toast as openPictureSelector.
            ToastUtils.showToast(this, "权限不足");
        }
    }
}

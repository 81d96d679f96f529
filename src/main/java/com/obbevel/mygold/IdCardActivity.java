/*
 * Runs an identity-card upload screen in which each side of the card goes through the same chain.
 * A tap on the front or back image sets imageSide and opens the picker. requestUploadUrl then asks
 * the backend for a signed upload URL, uploadFile PUTs the picked file there, and editIdCard tells
 * the backend which side arrived. Results travel back through an UploadCallback that uploadFile
 * moves onto the UI thread, where the loading popup is dismissed or an error toast shown. The
 * frontUploaded and backUploaded flags are the state the two chains share; once both are true the
 * submit button works, and a tap on it runs commitIdCard, which closes the screen on a code-0
 * reply.
 */
package com.obbevel.mygold;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.EventTracker;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.lxj.xpopup.interfaces.SimpleCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import media.ImageUtils;

public class IdCardActivity extends BaseActivity {
    /**
     * Starts as "front" but is overwritten with the picked file's real path in pickImage before
     * that path is passed to requestUploadUrl.
     */
    public String imagePath = "front";
    /**
     * Either "front" or "back", set by the image tap handlers before the picker opens, and null
     * until then. Each upload chain takes it when it starts, so a later tap does not change an
     * upload in flight.
     */
    public String imageSide;
    public ImageView backImageView;
    public ImageView frontImageView;
    public TextView submitButton;

    /**
     * Set true only by a code-0 reply in editIdCard, and set back to false when that side's edit
     * call fails; submit is enabled once both flags are true.
     */
    public boolean frontUploaded = false;
    public boolean backUploaded = false;

    /**
     * The click handler disables the button before calling this, so every outcome other than code
     * 0 re-enables it to allow another attempt. A code-0 reply shows a success toast and closes
     * the screen. A non-zero code re-enables the button without a message, while an HTTP error,
     * empty body or transport failure also shows a network error toast.
     */
    public final void commitIdCard() {
        ApiClient.getRetrofit().create(UgcVideoServiceBackend.class)
                .commitidcard()
                .enqueue(new ActivityCallback<>(this) {
                    @Override
                    public void handleResponse(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, retrofit2.Response<UgcVideoServiceBackend.EditAvatarRes> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().code == 0) {
                                ToastUtils.showToast(IdCardActivity.this,
                                        "验证成功");
                                IdCardActivity.this.finish();
                            } else {
                                IdCardActivity.this.submitButton.setEnabled(true);
                            }
                        } else {
                            IdCardActivity.this.submitButton.setEnabled(true);
                            ToastUtils.showToast(IdCardActivity.this,
                                    "网络异常, 请稍后再试");
                        }
                    }

                    @Override
                    public void handleFailure(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, Throwable e) {
                        IdCardActivity.this.submitButton.setEnabled(true);
                        ToastUtils.showToast(IdCardActivity.this,
                                "网络异常, 请稍后再试");
                    }
                });
    }

    /**
     * Last step of one side's chain, reached only after the PUT succeeded. Body code 0 marks
     * side as uploaded and shows the picked image as its preview. Any other code is reported
     * as an unreadable document.
     */
    public final void editIdCard(String url, String side, String path, EditProfileActivity.UploadCallback callback) {
        ApiClient.getRetrofit().create(UgcVideoServiceBackend.class)
                .editidcard(side)
                .enqueue(new ActivityCallback<>(this) {
                    @Override
                    public void handleResponse(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, retrofit2.Response<UgcVideoServiceBackend.EditAvatarRes> response) {
                        if (response.isSuccessful()) {
                            if (response.body().code == 0) {
                                // Success is reported first, which in requestUploadUrl dismisses
                                // the loading popup; the preview is then set from the local path.
                                if (callback != null) {
                                    callback.onResult(true, "");
                                }
                                // Only "front" is matched, and every other value updates the back
                                // side's flag and preview.
                                if (side.equals("front")) {
                                    IdCardActivity.this.frontUploaded = true;
                                    // Drawable.createFromPath decodes the local file, so the
                                    // preview shows the picked image rather than anything fetched
                                    // from the server.
                                    IdCardActivity.this.frontImageView.setBackground( Drawable.createFromPath(path));
                                } else {
                                    IdCardActivity.this.backUploaded = true;
                                    IdCardActivity.this.backImageView.setBackground( Drawable.createFromPath(path));
                                }

                                // The button is first enabled here, so both sides must be
                                // confirmed during this screen's lifetime.
                                if (IdCardActivity.this.backUploaded && IdCardActivity.this.frontUploaded) {
                                    IdCardActivity.this.submitButton.setEnabled(true);
                                }
                            } else {

                                // A non-zero code clears this side's flag, so a replaced image
                                // must be confirmed again, and reports the document as
                                // unrecognised through callback.
                                if (side.equals("front")) {
                                    IdCardActivity.this.frontUploaded = false;
                                } else {
                                    IdCardActivity.this.backUploaded = false;
                                }

                                if (callback != null) {
                                    callback.onResult(false, "证件无法识别");
                                }
                            }
                        } else {
                            // An HTTP error clears the flag in the same way and passes the status
                            // message on.
                            if (side.equals("front")) {
                                IdCardActivity.this.frontUploaded = false;
                            } else {
                                IdCardActivity.this.backUploaded = false;
                            }

                            if (callback != null) {
                                callback.onResult(false, "网络异常:" + response.message());
                            }
                        }
                    }

                    @Override
                    public void handleFailure(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, Throwable e) {
                        // On a transport failure the flag is reset the same way, and the
                        // exception's message goes into the callback text.
                        if (side.equals("front")) {
                            IdCardActivity.this.frontUploaded = false;
                        } else {
                            IdCardActivity.this.backUploaded = false;
                        }

                        if (callback != null) {
                            callback.onResult(false, "网络异常:" + e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Returns the text after the last dot rather than a full name: "/storage/a/card.jpg" gives
     * "jpg". A path with no dot, or one ending in a dot such as "card.", comes back unchanged, and
     * null comes back as null; requestUploadUrl passes an empty string in place of null.
     */
    public final String getFileName(String filePathUrl) {
        String fileName;
        String realFilePath = filePathUrl;
        if (realFilePath != null && realFilePath.length() > 0) {
            int index = realFilePath.lastIndexOf('.');
            // The upper bound keeps substring from yielding an empty string when the dot is the
            // last character.
            if (index > -1 && index < realFilePath.length() - 1) {
                index++;
                realFilePath = realFilePath.substring(index);
            }
        }
        fileName = realFilePath;
        return fileName;
    }

    /**
     * Builds the PUT body for uploadFile from either a plain path or a content URI. A null path
     * throws IllegalArgumentException, which uploadFile turns into its "上传失败1" message.
     */
    public final RequestBody buildRequestBody(final String mime, String filePath) throws IOException {
        if (filePath == null) {
            throw new IllegalArgumentException();
        }
        Uri uri = Uri.parse(filePath);
        final Uri fuUri;
        AssetFileDescriptor fileDescriptor = null;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
            return RequestBody.create(MediaType.parse(mime), new File(uri.getPath()));
        } else {
            try {
                ContentResolver cr = getContentResolver();
                fuUri = uri;
                final ContentResolver fCr = cr;
                // For any other scheme the descriptor is opened only to learn the length and is
                // closed at once; the bytes are streamed later, in writeTo.
                fileDescriptor = cr.openAssetFileDescriptor(uri, "r");
                final long length = fileDescriptor.getLength();
                fileDescriptor.close();
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(mime);
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return length;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // Each writeTo opens a fresh stream, so OkHttp can write the body again,
                        // and try-with-resources closes that stream after each write.
                        try (Source source = Okio.source(fCr.openInputStream(fuUri))) {
                            sink.writeAll(source);
                        }
                    }
                };
            } catch (Exception e) {
                // the descriptor is released here when reading its length fails
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException closeError) {
                    }
                }
            }
            // Reached only when the resolver path throws; it falls back to treating the whole URI
            // string as a file path.
            return RequestBody.create(MediaType.parse(mime), new File(uri.toString()));
        }
    }

    /**
     * Only the first picked item is used, and an empty result or a cancel does nothing. An
     * exception from the picker shows a permission toast instead of starting an upload.
     */
    public void pickImage() {
        try {
            ImageUtils.pickImage(this, true, true, false, false, 0, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    if (result.isEmpty()) {
                        return;
                    }
                    LocalMedia media = result.get(0);
                    // The real path, not the picker's URI, is stored and handed to the upload
                    // chain.
                    IdCardActivity.this.imagePath = media.getRealPath();
                    IdCardActivity.this.requestUploadUrl(IdCardActivity.this.imagePath);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception ignored) {
            ToastUtils.showToast(this, "权限不足");
        }
    }

    /**
     * PUTs the file to the signed URL and, on a 2xx reply, hands off to editIdCard. The "上传失败"
     * prefixes number the stage that failed: 1 for building the body, 2 for a transport failure, 3
     * for a non-2xx status.
     */
    public final void uploadFile(String filePath, String side, String url, String contentType, final EditProfileActivity.UploadCallback cb) {
        EditProfileActivity.UploadCallback callback = null;
        if (null != cb) {
            // OkHttp delivers onFailure and onResponse on a background thread, so cb is wrapped to
            // post every result to the UI thread, where the popup and toasts are touched.
            callback = (b, msg) -> IdCardActivity.this.runOnUiThread(() -> {
                if (null != cb) {
                    cb.onResult(b, msg);
                }
            });
        }

        try {
            RequestBody requestBody = null;
            try {
                requestBody = buildRequestBody(contentType, filePath);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onResult(false, "上传失败1:" + e.getLocalizedMessage());
                } else {
                    ToastUtils.showToast(this, "上传失败1:" + e.getLocalizedMessage());
                }
                return;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .put(requestBody)
                    .build();
            final EditProfileActivity.UploadCallback resultCallback = callback;
            ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Once the screen is destroyed or finishing, the failure is dropped so that no
                    // callback runs against the closed activity.
                    if (!IdCardActivity.this.isDestroyed() && !IdCardActivity.this.isFinishing()) {
                        if (resultCallback != null) {
                            resultCallback.onResult(false, "上传失败2:" + e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                    // The same guard applies on success. editIdCard only enqueues a Retrofit call,
                    // so starting it from the OkHttp thread does no UI work here.
                    if (!IdCardActivity.this.isDestroyed() && !IdCardActivity.this.isFinishing()) {
                        if (response.isSuccessful()) {
                            //上传成功 调用编辑接口
                            editIdCard(url, side, filePath, resultCallback);
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onResult(false, "上传失败3:" + response.message());
                            }
                        }
                    }
                    } finally {
                        // The response is closed in finally whether or not the activity is still
                        // alive, because its body is never read.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, "上传失败");
            } else {
                ToastUtils.showToast(this, "上传失败");
            }
        }
    }

    /**
     * 第一步获取上传地址
     */
    public final void requestUploadUrl(final String filePath) {
        // The loading popup stays up across all three steps and is dismissed only by the callback
        // given to uploadFile or by a failure here. Back press can dismiss it, but nothing here
        // cancels the requests.
        final String side = imageSide;
        try {
            final BasePopupView popup = new XPopup.Builder(this)
                    .popupAnimation(com.lxj.xpopup.enums.PopupAnimation.NoAnimation)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);

                            // Both the show and the dismiss of the popup are reported to
                            // EventTracker with the popup's class name.
                            EventTracker.getInstance().reportPopup(false, popupView.getClass().getName());
                        }

                        @Override
                        public void onShow(BasePopupView popupView) {
                            super.onShow(popupView);

                            EventTracker.getInstance().reportPopup(true, popupView.getClass().getName());
                        }
                    })
                    .hasShadowBg(false)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .asLoading(null, R.layout.loading)
                    .show();
            ApiClient.getRetrofit().create(UgcVideoServiceBackend.class)
                    .getUploadIdcard(getFileName(Strings.nullToEmpty(filePath)), side)
                    .enqueue(new ActivityCallback<>(this) {
                        @Override
                        public void handleResponse(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, retrofit2.Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // 签名url成功  开始上传文件
                                uploadFile(filePath, side, response.body().url, response.body().contentType, (b, msg) -> {
                                    if (b) {
                                        popup.dismiss();
                                    } else {
                                        popup.dismiss();
                                        ToastUtils.showToast(IdCardActivity.this, msg);
                                    }
                                });
                            } else {
                                popup.smartDismiss();
                                ToastUtils.showToast(IdCardActivity.this,
                                        "网络异常, 请稍后再试");
                            }
                        }

                        @Override
                        public void handleFailure(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                            popup.smartDismiss();
                            ToastUtils.showToast(IdCardActivity.this,
                                    "网络异常, 请稍后再试");
                        }
                    });

        } catch (Exception e) {
            ToastUtils.showToast(this, "权限不足");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);
        ImageButton back = findViewById(R.id.back);
        frontImageView = findViewById(R.id.idcardhead);
        backImageView = findViewById(R.id.idcardtail);
        submitButton = findViewById(R.id.okbt);
        // Submit starts disabled, and only editIdCard enables it, once both sides are confirmed.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the call stops repeated taps from sending several commits;
                // commitIdCard re-enables the button on failure.
                IdCardActivity.this.submitButton.setEnabled(false);
                IdCardActivity.this.commitIdCard();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdCardActivity.this.finish();
            }
        });

        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageSide must be set before pickImage, because requestUploadUrl reads it when
                // the picker returns.
                IdCardActivity.this.imageSide = "front";
                IdCardActivity.this.pickImage();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdCardActivity.this.imageSide = "back";
                IdCardActivity.this.pickImage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

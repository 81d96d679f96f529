/*
 * Lets the user give a title to a picked video, upload it, and then register it with the backend.
 * The intent supplies the video location and duration, and onCreate shows a first-frame preview.
 * The ok button hashes the file off the main thread into fileMd5, then calls requestUploadPath,
 * which asks the server for an upload URL and content type by file extension. uploadFile PUTs the
 * bytes there with OkHttp, and on a successful response createVideo sends the title, upload URL,
 * duration and stored hash. Results come back through ResultCallback on the UI thread, where the
 * activity either finishes or dismisses the loading popup and shows the message.
 */
package com.obbevel.mygold;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.enums.PopupAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import media.ImageUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadVideoActivity extends BaseActivity {
    /**
     * Hex MD5 of the selected file, written by the worker thread in the ok handler and read by
     * createVideo; it stays "" until hashing finishes, and also when hashing fails.
     */
    public String fileMd5 = "";

    /**
     * Moves OkHttp results, which arrive on a background thread, onto the main thread before the
     * caller touches views.
     */
    private void callbackOnUiThread(ResultCallback callback, boolean ret, String msg) {
        runOnUiThread(() -> callback.onResult(ret, msg));
    }

    /**
     * Registers an uploaded file with the backend; filename here receives the upload URL from
     * uploadFile, and md5 is whatever fileMd5 holds at call time. A non-success HTTP status
     * reports false with a fixed message, a transport failure reports false with the throwable's
     * message, and success reports true with an empty message; a null callback drops the outcome.
     */
    public final void createVideo(String title, String filename, long duration, ResultCallback callback) {
        UgcVideoServiceBackend api = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
        UgcVideoServiceBackend.CreateVideoReq req = new UgcVideoServiceBackend.CreateVideoReq();
        req.title = title;
        req.filename = filename;
        req.duration = duration;
        req.md5 = fileMd5;
        api.createVideo(req).enqueue(new ActivityCallback<UgcVideoServiceBackend.CreateVideoRes>(this) {
            @Override
            public void handleResponse(retrofit2.Call<UgcVideoServiceBackend.CreateVideoRes> call,
                    retrofit2.Response<UgcVideoServiceBackend.CreateVideoRes> response) {
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.onResult(false, "文件已存在");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(true, "");
                }
            }

            @Override
            public void handleFailure(retrofit2.Call<UgcVideoServiceBackend.CreateVideoRes> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false, "网络异常:" + t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Result channel for the upload chain: ret is true only once the file is both uploaded and
     * registered, and msg carries the text shown on failure.
     */
    public interface ResultCallback {
        void onResult(boolean ret, String msg);
    }

    /**
     * Returns the text after the last dot, or the input unchanged when it has no dot, the dot is
     * its last character, or it is null or empty. Examples: "a/b.mp4" gives "mp4", "clip." stays
     * "clip.", "clip" stays "clip".
     */
    public final String getFileExtension(String url) {
        String ext = url;
        if (ext != null && ext.length() > 0) {
            int i = ext.lastIndexOf('.');
            if (i > -1 && i < ext.length() - 1) {
                ext = ext.substring(i + 1);
            }
        }
        return ext;
    }

    /**
     * Streams the file at the given path through MD5 in 1 KB chunks and returns 32 lowercase hex
     * characters. Any exception, for example when the string is not an openable file path, yields
     * "" instead of throwing; the stream is closed in finally either way.
     */
    public final String computeFileMd5(String url) {
        String result;
        InputStream inputStream = null;
        try {
            // 创建MD5消息摘要对象
            inputStream = new FileInputStream(url);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024];
            int numRead;
            // 读取文件的内容并计算哈希
            while ((numRead = inputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, numRead);
            }

            // 获取MD5哈希
            byte[] md5Bytes = messageDigest.digest();

            // 将二进制结果转换为16进制字符串
            result = bytesToHex(md5Bytes);
        } catch (Exception e) {
            result = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Builds the PUT body for either a plain path or a content URI. A missing scheme or a "file"
     * scheme sends the file at the URI's path directly. Other schemes first read the size through
     * an asset descriptor, which is closed at once; if that step throws, the whole URI string is
     * treated as a file path instead. Otherwise the body streams from the ContentResolver.
     */
    public final RequestBody buildRequestBody(String contentType, String url) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return RequestBody.create(MediaType.parse(contentType), new File(uri.getPath()));
        }
        final long length;
        final ContentResolver resolver;
        try {
            resolver = getContentResolver();
            AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
            length = afd.getLength();
            afd.close();
        } catch (Exception e) {
            return RequestBody.create(MediaType.parse(contentType), new File(uri.toString()));
        }

        // The body reopens the input stream on every writeTo, so a repeated write starts again
        // from the beginning of the content. contentLength reports the size read above, and OkHttp
        // treats -1 as an unknown length.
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
            public void writeTo(BufferedSink sin) throws IOException {
                // try-with-resources closes the Okio source, and with it the resolver stream,
                // after the full copy or on error.
                try (Source source = Okio.source(resolver.openInputStream(uri))) {
                    sin.writeAll(source);
                }
            }
        };
    }

    /**
     * Uploads the content at url to uploadUrl with an HTTP PUT and, when the server accepts it,
     * chains into createVideo. The caller's callback is wrapped so every result reaches it on the
     * main thread. If the body cannot be built, a toast is shown and the callback is not called.
     */
    public final void uploadFile(String title, String url, String uploadUrl, String contentType, long duration, ResultCallback callback) {
        ResultCallback cc = null;
        if (callback != null) {
            cc = (ret, msg) -> callbackOnUiThread(callback, ret, msg);
        }
        RequestBody requestBody;
        try {
            requestBody = buildRequestBody(contentType, url);
        } catch (Exception e) {
            ToastUtils.showToast(this, "上传失败1:" + e.getLocalizedMessage());
            return;
        }
        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(requestBody)
                .build();

        final ResultCallback callbackCopy = cc;

        // 发送请求
        OkHttpClient ok = ApiClient.getOkHttpClient();

        ok.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Results that arrive after the activity is finishing or destroyed are dropped, so
                // no callback touches a dead activity's views.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (callbackCopy != null) {
                    callbackCopy.onResult(false, "上传失败2:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first releases the connection; the status code and message stay readable
                // afterwards because only the body is discarded.
                response.close();
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // Only a 2xx status goes on to registration; the callback passed along already
                // posts to the main thread, so createVideo's result also lands there.
                if (response.isSuccessful()) {
                    // 文件上传成功
                    createVideo(title, uploadUrl, duration, callbackCopy);
                } else {
                    if (callbackCopy != null) {
                        // 文件上传失败
                        callbackCopy.onResult(false, "上传失败3:" + response.message());
                    }
                }
            }
        });
    }

    /**
     * Runs after hashing: shows a loading popup that closes only with back, then asks the server
     * where to upload a file with this extension. A failed or empty reply dismisses the popup and
     * shows a toast. Otherwise uploadFile runs; on success the activity finishes with a toast, and
     * on failure the popup is dismissed and the returned message shown.
     */
    public final void requestUploadPath(String title, String url, long duration) {
        BasePopupView popup = new XPopup.Builder(this)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .asLoading(null, R.layout.loading).show();
        UgcVideoServiceBackend api = ApiClient.getRetrofit().create(UgcVideoServiceBackend.class);
        // nullToEmpty keeps null away from getFileExtension; an empty url therefore asks for
        // extension "".
        String fileName = Strings.nullToEmpty(url);
        api.getUploadPath(getFileExtension(fileName)).enqueue(new ActivityCallback<UgcVideoServiceBackend.GetUploadPathRes>(this) {
            @Override
            public void handleResponse(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call,
                    retrofit2.Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    popup.smartDismiss();
                    ToastUtils.showToast(UploadVideoActivity.this, "网络异常, 请稍后再试");
                    return;
                }
                uploadFile(title, url, response.body().url, response.body().contentType, duration, (ret, msg) -> {
                    if (ret) {
                        ToastUtils.showToast(UploadVideoActivity.this, "上传成功");
                        UploadVideoActivity.this.finish();
                    } else {
                        popup.dismiss();
                        ToastUtils.showToast(UploadVideoActivity.this, msg);
                    }
                });
            }

            @Override
            public void handleFailure(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                popup.smartDismiss();
                ToastUtils.showToast(UploadVideoActivity.this, "网络异常, 请稍后再试");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        // The video location may be a file path or a content URI string; duration defaults to 0
        // when the extra is absent.
        String url = getIntent().getStringExtra("video");
        long duration = getIntent().getLongExtra("duration", 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                report("click", "upload", null);
                EditText editText = findViewById(R.id.edit);
                String title = editText.getText().toString();
                // The button stays disabled while the MD5 is computed so a second tap cannot start
                // another hash; it is re-enabled just before the upload request goes out.
                v.setEnabled(false);
                new Thread(() -> {
                    // Hashing reads the whole file, so it runs on a plain thread; it must finish
                    // before requestUploadPath because createVideo later reads fileMd5.
                    fileMd5 = computeFileMd5(url);
                    runOnUiThread(() -> {
                        // If the user left during hashing, the upload is skipped entirely.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        v.setEnabled(true);
                        requestUploadPath(title, url, duration);
                    });
                }).start();
            }
        });

        EditText editText = findViewById(R.id.edit);
        TextView textView = findViewById(R.id.note);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The note view acts as a placeholder, visible only while the title field is
                // empty.
                if (s.length() == 0) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        });

        findViewById(R.id.video).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ImageUtils.playVideo(UploadVideoActivity.this, url);
            }
        });
        // Preview: the retriever is pointed at the URI and the frame at time 0 is fetched, with
        // release in finally. A null frame leaves the image view as laid out.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(this, Uri.parse(url));
        } catch (Exception e) {
            ToastUtils.showToast(this, "无法读取文件，请检查是否已授予存储空间权限");
        }
        Bitmap bitmap;
        try {
            bitmap = mmr.getFrameAtTime(0);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
        ImageView imageView = findViewById(com.kwad.sdk.R.id.image);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Formats each byte as two lowercase hex digits; adding 0x100 forces a three-digit string
     * whose first character is dropped. Example: 0x0A gives 266, "10a", then "0a"; byte -1 masks
     * to 255, gives 511, "1ff", then "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
            hexString.append(hex);
        }
        return hexString.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

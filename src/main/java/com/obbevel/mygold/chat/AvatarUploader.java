/*
 * Runs an avatar upload in two steps. A Retrofit call gets the upload path for the extension, then
 * an OkHttp PUT sends the file bytes. Failure at either step ends in onUploadResult(false,
 * message, null). Success passes the upload URL itself back.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads a picked image: asks the server for an upload URL for the file's extension, PUTs the
 * file there and hands back that URL (the same URL the profile avatar flow stores). The callback
 * runs on the main thread, and not at all once the activity is gone.
 */
public class AvatarUploader {

    public interface AvatarUploadCallback {
        void onUploadResult(boolean success, String msg, String url);
    }

    public void upload(final Activity activity, final String path, final String mimeType, final AvatarUploadCallback callback) {
        // The extension is whatever follows the last dot: "photo.png" gives "png", and a name with
        // no dot gives "".
        String name = Strings.nullToEmpty(path);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1) : "";
        ApiClient.getRetrofit().create(UgcVideoServiceBackend.class).getImgUploadPath(extension)
                .enqueue(new ActivityCallback<UgcVideoServiceBackend.GetUploadPathRes>(activity) {
                    @Override
                    public void handleFailure(Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                        // A network failure never reaches the PUT step.
                        callback.onUploadResult(false, "网络异常, 请稍后再试", null);
                    }

                    @Override
                    public void handleResponse(Call<UgcVideoServiceBackend.GetUploadPathRes> call, Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                        // A failed status, an empty body or a blank url all end the upload with
                        // the same message as a network failure.
                        if (!response.isSuccessful() || response.body() == null || TextUtils.isEmpty(response.body().url)) {
                            callback.onUploadResult(false, "网络异常, 请稍后再试", null);
                            return;
                        }
                        // The server's contentType wins; the caller's mimeType is used only when
                        // the server gives none.
                        String contentType = !TextUtils.isEmpty(response.body().contentType) ? response.body().contentType : mimeType;
                        put(activity, path, response.body().url, contentType, callback);
                    }
                });
    }

    private void put(final Activity activity, String path, final String url, String contentType, final AvatarUploadCallback callback) {
        // Strings.nullToEmpty avoids a null argument; an empty or unparseable type makes
        // MediaType.parse return null, so the body then has no content type.
        RequestBody body = RequestBody.create(MediaType.parse(Strings.nullToEmpty(contentType)), new File(path));
        // The file goes straight to the returned URL with OkHttp, not through the Retrofit
        // service.
        Request request = new Request.Builder().url(url).put(body).build();
        // OkHttp runs these callbacks off the main thread, which is why both paths go through
        // deliver.
        ApiClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliver(activity, callback, false, "上传失败:" + e.getLocalizedMessage(), null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // The status and message are read before close, which releases the response.
                boolean ok = response.isSuccessful();
                String message = response.message();
                response.close();
                // The URL is passed back only on success; a failure carries the HTTP reason text
                // instead.
                deliver(activity, callback, ok, ok ? "" : "上传失败:" + message, ok ? url : null);
            }
        });
    }

    private static void deliver(Activity activity, AvatarUploadCallback callback, boolean success, String msg, String url) {
        // The finishing and destroyed check runs inside the posted runnable, because the activity
        // can end between posting and running.
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                callback.onUploadResult(success, msg, url);
            }
        });
    }
}

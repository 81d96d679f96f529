package com.obbevel.mygold.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obbevel.mygold.service.AppServer;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one network client: a Retrofit instance over a shared OkHttpClient, and the image
 * loader.
 * <p>
 * Base URL: the system property {@code api.base.url} when set (for example
 * {@code -Dapi.base.url=http://127.0.0.1:8080/}); otherwise {@code http://127.0.0.1:<api.port>/},
 * where {@code api.port} is a system property too and defaults to {@link #DEFAULT_PORT}. The
 * interfaces use paths that start with "/", so only the scheme, host and port of the setting count.
 * <p>
 * Every request carries the login token from {@link AppServer#getToken()} in the
 * {@code Authorization} header (left out while not logged in). The {@link ResponseInterceptor}
 * reads every reply for a chat notice payload.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    public static final String PORT_PROPERTY = "api.port";
    public static final int DEFAULT_PORT = 8787;
    public static final String TOKEN_HEADER = "Authorization";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static volatile ApiClient instance;
    private static Context appContext;
    private static Picasso picasso;

    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;

    private ApiClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new ResponseInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                // Callbacks run on the main thread, as the callers touch views in them.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Called once from Application.onCreate; keeps the application context for the image loader.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getInstance();
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY, String.valueOf(DEFAULT_PORT)) + "/";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static ApiClient instance() {
        return getInstance();
    }

    public static ApiClient api() {
        return getInstance();
    }

    public static Retrofit getRetrofit() {
        return getInstance().retrofit;
    }

    public static Retrofit retrofit() {
        return getRetrofit();
    }

    public static Retrofit getClient() {
        return getRetrofit();
    }

    public static Retrofit http() {
        return getRetrofit();
    }

    public static Retrofit i() {
        return getRetrofit();
    }

    public static OkHttpClient getOkHttpClient() {
        return getInstance().okHttpClient;
    }

    public static OkHttpClient getHttpClient() {
        return getOkHttpClient();
    }

    public static OkHttpClient httpClient() {
        return getOkHttpClient();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    public <T> T service(Class<T> service) {
        return create(service);
    }

    /**
     * The image loader, built once over the context given to {@link #init(Context)}.
     */
    public static synchronized Picasso getImageLoader() {
        if (picasso == null) {
            picasso = new Picasso.Builder(appContext).build();
        }
        return picasso;
    }

    public static Picasso imageLoader() {
        return getImageLoader();
    }

    public static Picasso images() {
        return getImageLoader();
    }

    public static Picasso getPicasso() {
        return getImageLoader();
    }

    public static Picasso get() {
        return getImageLoader();
    }

    public static Picasso f() {
        return getImageLoader();
    }

    /**
     * Encrypts json with AES (ECB, PKCS5 padding) under a 128-bit key made from the MD5 of key,
     * and returns it as Base64 without line breaks. Returns "" when encryption fails.
     */
    public static String encrypt(String key, String json) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] out = cipher.doFinal(json.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads a request body into a string, so a stored body can be sent again.
     */
    public static String readBody(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    public static RequestBody toRequestBody(String content) {
        return RequestBody.create(OCTET_STREAM, content == null ? "" : content);
    }

    /**
     * Adds the login token, when there is one, to every request.
     */
    static final class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = AppServer.getApp() != null ? AppServer.getToken() : null;
            if (token == null || token.isEmpty() || request.header(TOKEN_HEADER) != null) {
                return chain.proceed(request);
            }
            return chain.proceed(request.newBuilder().header(TOKEN_HEADER, token).build());
        }
    }
}

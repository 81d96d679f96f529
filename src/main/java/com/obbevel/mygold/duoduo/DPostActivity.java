/*
 * Lets the user compose a post of text plus either one picked video or several picked images,
 * uploads each file with an HTTP PUT to a server-issued URL, then registers the post and hands it
 * back as the activity result. Submitting first asks the backend for one upload target per file
 * through requestUploadPaths; uploadFile then sends the files one after another, and each outcome
 * flows into uploadCallback, which lowers the shared pendingCount and starts the next file. Once
 * the last file is sent, uploadFile computes the video MD5 if needed and calls createVideo, whose
 * outcome passes through the same handler to finish with result code 1001. Text-only posts go
 * straight to createVideo. Upload and post results are re-posted to the UI thread before the
 * shared handler touches views.
 */
package com.obbevel.mygold.duoduo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.common.base.Strings;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.MediaUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.duoduo.DImageView;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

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

/**
 * Upload progress is kept in public fields, so each step reads what the previous one stored. The
 * pickers set selectedMedia and mediaType, the upload-path request fills uploadPaths and
 * pendingCount, and createVideo stores UploadItem for the final result.
 */
public class DPostActivity extends BaseActivity {

    public ImageView videoCover;
    public ConstraintLayout videoContainer;
    public DImageView mediaView;
    public TextView submitButton;
    public TextView tagText;
    public EditText contentEdit;

    /**
     * Sent as the last argument of createVideoV2. Only a finished video upload sets it, to the
     * file's MD5 in lowercase hex; otherwise it keeps its earlier value, which starts out empty.
     */
    public String fileMd5 = "";
    /**
     * Filled from the tag screen's result, and shown in tagText.
     */
    public String tag = "";
    /**
     * Copied from the editor when submit is pressed, so edits made after that are not sent.
     */
    public String content = "";

    /**
     * Created and shown by requestUploadPaths and dismissed on the failure paths; the success path
     * finishes the activity without dismissing it here.
     */
    public BasePopupView loadingPopup;

    /**
     * Set by pickVideo (0), pickImages (1) and the text-only submit (2), and passed to both
     * backend calls.
     */
    public int mediaType = 0;   // 0 video, 1 images, 2 text only

    // number of files still waiting to be uploaded
    public int pendingCount = 0;


    /**
     * Replaced wholesale by each non-empty picker result. During upload, entry i is paired with
     * uploadPaths entry i.
     */
    public List<LocalMedia> selectedMedia = new LinkedList<>();
    /**
     * Upload targets returned by getUploadPathV2, one per file; each entry supplies the PUT URL
     * and Content-Type for the file at the same index.
     */
    public List<UgcVideoServiceBackend.GetUploadPathRes> uploadPaths = new LinkedList<>();


    /**
     * Holds the post returned by createVideoV2. It becomes null if the server sends an empty body,
     * and then no result intent is set.
     */
    public FeedVideoItem UploadItem = new FeedVideoItem();

    /**
     * Shared outcome handler for every upload step and for the final createVideo call, assigned
     * once in the instance initializer below.
     */
    public UploadCallback uploadCallback;





    {
        // The initializer runs during construction, so the handler exists before onCreate wires
        // any button that uses it.
        this.uploadCallback = new UploadCallback() {
            @Override
            public void onUploadResult(boolean success, String message) {
                // Uploads run one at a time, from the last index down to 0. Each result lowers the
                // count and, after a success, starts the next file while any remain. For a text-only
                // post the count is 0 and drops to -1, which still takes the final branch.
                pendingCount--;
                // Trace with three files: requestUploadPaths sets the count to 3 and uploads index
                // 2. Its success drops the count to 2, which uploads index 1, and then 1 uploads
                // index 0. That last upload chains into createVideo, whose success drops the count
                // to 0 and lands in the finishing branch. Any failure skips the remaining files.
                if(success && pendingCount > 0){
                    String filePath = selectedMedia.get(pendingCount -1).getRealPath();
                    String url = uploadPaths.get(pendingCount-1).url;
                    String contentType = uploadPaths.get(pendingCount-1).contentType;
                    uploadFile(filePath, url, contentType, uploadCallback);
                }else{
                    // Success with nothing left to upload means the post itself was created.
                    if(success){
                        ToastUtils.showToast(DPostActivity.this,"发布成功" );

                        // Closes the soft keyboard, as the back button does, before the activity
                        // finishes.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        View view = getWindow().peekDecorView();
                        if (null != view) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        if(UploadItem != null){

                            // Flattens each image into five consecutive strings in a fixed order:
                            // image, simage, width, height, isLong. Two images give ten entries,
                            // so a reader must walk the list in groups of five.
                            ArrayList<String> images = new ArrayList<>();
                            for (UgcVideoServiceBackend.ImageItem imageItem : UploadItem.images) {
                                images.add(imageItem.image);
                                images.add(imageItem.simage);
                                images.add(String.valueOf(imageItem.width));
                                images.add(String.valueOf(imageItem.height));
                                images.add(String.valueOf(imageItem.isLong));
                            }

                            // Copies the created post's fields into the result intent, one extra
                            // per field under fixed keys.
                            Intent intent = new Intent();
                            intent.putExtra("key", UploadItem.key);
                            intent.putExtra("img", UploadItem.img);
                            intent.putExtra("sImg", UploadItem.sImg);
                            intent.putExtra("title", UploadItem.title);
                            intent.putExtra("avatar", UploadItem.avatar);
                            intent.putExtra("author", UploadItem.author);
                            intent.putExtra("video", UploadItem.video);
                            intent.putExtra("stars", UploadItem.stars);
                            intent.putExtra("duration", UploadItem.duration);
                            intent.putExtra("date", UploadItem.date);
                            intent.putExtra("uid", UploadItem.uid);
                            intent.putExtra("rid", UploadItem.rid);
                            intent.putExtra("tag", UploadItem.tag);

                            // The images extra is added only when at least one image came back.
                            if(images.size() > 0){
                                intent.putStringArrayListExtra("images", images);
                            }
                            // Result code 1001 with this intent goes to whoever started this
                            // screen. When UploadItem is null, the activity finishes without
                            // setting a result.
                            setResult(1001, intent);
                        }
                        finish();
                    }else{
                        // The popup exists only once requestUploadPaths has run, hence the null
                        // check.
                        if(loadingPopup != null){
                            loadingPopup.dismiss();
                        }
                        // The message comes from the failing step, such as an upload error or one
                        // of createVideo's texts.
                        ToastUtils.showToast(DPostActivity.this,message );
                    }
                }
            }
        };
    }


    /**
     * Keeps submit enabled while the editor has text or any media is selected; either one is
     * enough to post.
     */
    public TextWatcher contentWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(contentEdit.getText().length() > 0){
                submitButton.setEnabled(true);
            }else if(selectedMedia.size() > 0){
                submitButton.setEnabled(true);
            }else{
                submitButton.setEnabled(false);
            }
        }
    };


    /**
     * Registers the post with the current mediaType, tag, content and fileMd5, so those fields
     * must be set before the call. UploadItem is stored only on a successful response, and only
     * when a callback is given.
     */
    public final void createVideo(UploadCallback callback) {
        ApiClient.api()
                .create(UgcVideoServiceBackend.class)
                .createVideoV2(mediaType, tag, content, fileMd5)
                .enqueue(new ActivityCallback<FeedVideoItem>(this)  {
                    @Override
                    public void handleFailure(retrofit2.Call<FeedVideoItem> call, java.lang.Throwable t) {
                        if(callback != null){
                            callback.onUploadResult(false, "网络异常:" + t.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void handleResponse(retrofit2.Call<FeedVideoItem> call, retrofit2.Response<FeedVideoItem> response) {
                        if(response.isSuccessful()){
                            if(callback != null){
                                // Stored before the callback runs, because the handler's success
                                // branch reads it.
                                UploadItem = response.body(); // 发布的视频
                                callback.onUploadResult(true, "");
                            }
                        } else {
                            // The error body's media type chooses the message. Exactly
                            // application/json means the account must bind a phone number first.
                            // Anything else, including no body or a type carrying parameters such
                            // as a charset, gives the generic network message.
                            String type = "";
                            if (response.errorBody() != null && response.errorBody().contentType() != null) {
                                type = response.errorBody().contentType().toString();
                            }

                            if (type.equals("application/json")) {
                                if(callback != null){
                                    callback.onUploadResult(false, "请先绑定手机号");
                                }
                            } else {
                                if(callback != null){
                                    callback.onUploadResult(false, "网络异常，请稍后再试");
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up the views, starts with submit disabled, and wires each control; the submit
        // handler is what starts the upload chain.
        setContentView(R.layout.activity_post);

        videoCover = this.findViewById(R.id.video);
        videoContainer = this.findViewById(R.id.VideoView);
        mediaView = this.findViewById(R.id.imgView);
        submitButton = this.findViewById(R.id.ok);
        submitButton.setEnabled(false);
        tagText = this.findViewById(R.id.tag);
        contentEdit = this.findViewById(R.id.edit);
        // Gives the editor focus so typing can start right away.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        contentEdit.addTextChangedListener(contentWatcher);


        mediaView.setDeleteListener(new DImageView.DeleteListener() {
            @Override
            public void onDelete(long id) {
                // Removes only the first entry with the deleted id. Emptying the list disables
                // submit even while text is present; the next edit re-runs the watcher and enables
                // it again.
                int index = 0;
                for(;index < selectedMedia.size();index++){
                    if(selectedMedia.get(index).getId() == id){
                        selectedMedia.remove(index);
                        if(selectedMedia.size() == 0){
                            submitButton.setEnabled(false);
                        }
                        break;
                    }
                }
            }
        });

        this.findViewById(R.id.tagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DPostActivity.this, DSelectTagActivity.class);
                // onActivityResult matches on the result code, not this request code, so the tag
                // screen must finish with result code 1002.
                startActivityForResult(intent, 1002);
            }
        });

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (null != view) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        this.findViewById(R.id.ok).setOnClickListener(new SafeClickListener() {
            // These helpers hand an outcome to uploadCallback on the UI thread. Only the text-only
            // path uses them, because uploadFile does its own re-posting.
            private void callUploadCallback(boolean success, String message) {
                uploadCallback.onUploadResult(success, message);
            }

            private void runUploadOnUiThread(boolean success, String message) {
                runOnUiThread(() -> callUploadCallback(success, message));
            }

            @Override
            public void onSafeClick(View view) {
                report("click", "upload", null);

                EditText contentText = DPostActivity.this.findViewById(R.id.edit);
                content = contentText.getText().toString();
                String ext = "";
                int len = selectedMedia.size();
                if (len > 0) {
                    // For videos, each file adds its extension and duration, and files are joined
                    // by underscores. One video a.mp4 lasting 15000 yields mp4_15000; a second
                    // file would follow after another underscore.
                    if(mediaType == 0){
                        for (int index = 0; index < len; index++) {
                            long duration = selectedMedia.get(index).getDuration();
                            ext += getExtension(selectedMedia.get(index).getRealPath()) + "_" + duration;
                            if (index != len - 1) {
                                ext += "_";
                            }
                        }
                        requestUploadPaths(ext);
                    }else{

                        // Images add the extension, width, height and a 0/1 long-image flag. One
                        // 1080 by 1920 jpg not flagged long yields jpg_1080_1920_0.
                        for (int index = 0; index < len; index++) {
                            int width  = selectedMedia.get(index).getWidth();
                            int height = selectedMedia.get(index).getHeight();
                            int isLong = MediaUtils.isLongImage(width, height)? 1: 0;
                            ext += getExtension(selectedMedia.get(index).getRealPath()) + "_" + width +"_"+ height +"_"+ isLong;
                            if (index != len - 1) {
                                ext += "_";
                            }
                        }

                        requestUploadPaths(ext);

                    }
                } else{
                    // With no media, only non-empty text is posted. There is no upload step and no
                    // loading popup, so mediaType is forced to 2 and createVideo is called
                    // directly.
                    if(!content.isEmpty()){
                        UploadCallback uploadCallback = null;
                        if(DPostActivity.this.uploadCallback != null){
                            // Wrapped so the shared handler runs on the UI thread whatever thread
                            // createVideo's callback arrives on.
                            uploadCallback = (success, message) -> runUploadOnUiThread(success, message);
                        }
                        mediaType = 2;
                        createVideo(uploadCallback);
                    }
                }
            }
        });


        this.findViewById(R.id.addImg).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pickImages();
            }
        });




        this.findViewById(R.id.addVideo).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pickVideo();
            }
        });

        this.findViewById(R.id.VideoView).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The video container is shown only after pickVideo, so index 0 is the picked
                // video.
                ImageUtils.playVideo(DPostActivity.this, selectedMedia.get(0).getRealPath());
            }
        });

        this.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Submit stays enabled only while text is present.
                selectedMedia.clear();
                // Hides the video preview after dropping the selection.
                videoContainer.setVisibility(View.GONE);
                submitButton.setEnabled(contentEdit.getText().length() > 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying code 1002 is treated as a tag choice, and a missing intent is
        // ignored.
        if(resultCode == 1002){
            if(data == null) return;
            // A missing extra sets tag to null and leaves the label unchanged.
            tag = data.getStringExtra("tag");
            if(tag != null){
                tagText.setText(tag);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens the image picker. A non-empty result replaces the selection, switches to image mode
     * and hides any video preview. An exception while opening the picker is reported as a
     * permission problem.
     */
    public void pickImages(){
        try{
            ImageUtils.openImagePicker(this, true, true, false, false, 0, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    // Cancelling or returning nothing keeps the previous selection and mode.
                    if(result.isEmpty()){
                        return;
                    }
                    selectedMedia = result;
                    mediaType = 1;
                    mediaView.setStyleV2(result);
                    mediaView.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.GONE);
                    if (selectedMedia.size() > 0) {
                        submitButton.setEnabled(true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }catch(Exception e){
            ToastUtils.showToast(this,"权限不足" );
        }
    }

    /**
     * Opens the video picker. The first frame of the picked video becomes the cover shown in the
     * video container.
     */
    public void pickVideo(){
        try{
            ImageUtils.openVideoPicker(this, 1, false, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    if(result.isEmpty()){
                        return;
                    }
                    selectedMedia = result;
                    mediaType = 0;

                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try{
                        // The Context and Uri overload handles both plain paths and content URIs.
                        // A failure only shows a toast, and the flow continues.
                        media.setDataSource(DPostActivity.this, Uri.parse(selectedMedia.get(0).getRealPath()));
                    }catch(Exception e){
                        ToastUtils.showToast(DPostActivity.this, "无法读取文件，请检查是否已授予存储空间权限" );
                    }

                    // Time 0 asks for the frame nearest the start. A null frame leaves the old
                    // cover in place.
                    Bitmap poster = media.getFrameAtTime(0);
                    try {
                        // Errors while releasing the retriever are ignored.
                        media.release();
                    } catch (Exception e) {
                    }
                    if (poster != null) {
                        videoCover.setImageBitmap(poster);
                    }

                    videoContainer.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.GONE);

                    if (selectedMedia.size() > 0) {
                        submitButton.setEnabled(true);
                    }
                }
                @Override
                public void onCancel() {

                }
            });
        }catch(Exception e){
            ToastUtils.showToast(this,"权限不足" );
        }
    }


    /**
     * Shows a loading popup, asks the backend for one upload target per selected file, then starts
     * uploading from the last file.
     */
    public final void requestUploadPaths(String ext){
        loadingPopup = new XPopup.Builder(DPostActivity.this).
                popupAnimation(PopupAnimation.NoAnimation).
                hasShadowBg(false).
                dismissOnBackPressed(true).
                dismissOnTouchOutside(false).
                asLoading(null, R.layout.loading).
                show();
        // getExtension keeps only the text after a last dot that is not the final character.
        // mp4_15000 has no dot and passes through unchanged. A null ext becomes the empty string
        // first.
        ext = getExtension(Strings.nullToEmpty(ext));
        ApiClient.api().create(UgcVideoServiceBackend.class)
                .getUploadPathV2(mediaType,ext)
                .enqueue(new ActivityCallback<List<UgcVideoServiceBackend.GetUploadPathRes>>(this) {
                    @Override
                    public void handleFailure(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, java.lang.Throwable t) {
                        loadingPopup.smartDismiss();
                        ToastUtils.showToast(DPostActivity.this,"网络异常, 请稍后再试");
                    }

                    @Override
                    public void handleResponse(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, retrofit2.Response<List<UgcVideoServiceBackend.GetUploadPathRes>> response) {
                        // A failed or empty response dismisses the popup and stops before any
                        // upload starts.
                        if(!response.isSuccessful() || response.body() == null){
                            loadingPopup.smartDismiss();
                            ToastUtils.showToast(DPostActivity.this,"网络异常, 请稍后再试");
                            return;
                        }
                        uploadPaths = response.body();
                        // The count comes from the server list, and selectedMedia is indexed by it
                        // too, so the list must hold at least one entry and no more entries than
                        // the selection.
                        pendingCount = uploadPaths.size();
                        String filePath = selectedMedia.get(pendingCount-1).getRealPath();
                        String url = uploadPaths.get(pendingCount-1).url;
                        String contentType = uploadPaths.get(pendingCount-1).contentType;
                        // Passes the unwrapped handler; uploadFile wraps it so it runs on the UI
                        // thread.
                        uploadFile(filePath, url, contentType, uploadCallback);
                    }
                });
    }

    /**
     * Returns the text after the last dot. The input comes back as is when it has no dot, ends in
     * the dot, or is empty: a/b.mp4 gives mp4, while a/b. and a/b are returned unchanged, and null
     * returns null.
     */
    public final String getExtension(String filePath){
        String ext = filePath;
        if (filePath != null && filePath.length() > 0) {
            int i = filePath.lastIndexOf('.');
            if (i > -1 && i < filePath.length() - 1) {
                ext = filePath.substring(i + 1);
            }
        }
        return ext;
    }

    public final String computeMd5(final String path) {
        // The file is hashed in 1 KB chunks, and the loop stops when read returns 0 or -1.
        byte[] buff = new byte[1024];
        String strMd5 = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream is = new FileInputStream(path)) {
                int n;
                while ((n = is.read(buff)) > 0) {
                    digest.update(buff, 0, n);
                }
            }

            // Signum 1 makes the digest a non-negative number, so its hex form carries no minus
            // sign.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // The hex string is padded with leading zeros to 32 digits. Any read error returns "".
            strMd5 = String.format("%032x", bigInt);
        } catch (Exception e) {
        }

        return strMd5;
    }



    /**
     * Builds the PUT body for a local file, choosing how to read it from the path's URI scheme; a
     * null path throws IllegalArgumentException.
     */
    public final RequestBody createRequestBody(final String contentType, final String filePath) throws IOException {
        if (filePath == null)
            throw new IllegalArgumentException();

        Uri uri = Uri.parse(filePath);
        final String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file"))
            return RequestBody.create(MediaType.parse(contentType), new File(uri.getPath()));

        // Other schemes, such as content URIs, go through the content resolver.
        final ContentResolver resolver = getContentResolver();

        AssetFileDescriptor assetFd = null;
        try {
            assetFd = resolver.openAssetFileDescriptor(uri, "r");
            // AssetFileDescriptor reports -1 when the length is unknown, and OkHttp also reads -1
            // as an unknown length.
            final long length = assetFd.getLength();
            RequestBody rb = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(contentType);
                }

                @Override
                public long contentLength() throws IOException {
                    return length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Each write opens a fresh stream, so the body can be written again if OkHttp
                    // repeats the request.
                    try (Source source = Okio.source(resolver.openInputStream(uri))) {
                        sink.writeAll(source);
                    }
                }
            };
            // The length is read up front, so the finally block can close the descriptor.
            return rb;
        } catch (Exception e){

        } finally {
            if (assetFd != null) {
                try {
                    assetFd.close();
                } catch (IOException iox) {
                }
            }
        }

        // Reached only when opening the descriptor failed; it falls back to treating the whole URI
        // string as a file path.
        File file = new File(uri.toString());
        return RequestBody.create(MediaType.parse(contentType), file);
    }

    /**
     * PUTs one file to destUrl and reports the outcome through the callback on the UI thread.
     * After the last file it chains into createVideo instead of reporting.
     */
    public final void uploadFile(final String filePath, String destUrl,final String destContentType, final UploadCallback callback) {
        RequestBody rb;
        try {
            rb = createRequestBody(destContentType, filePath);
        }catch (Exception e) {
            // A body that cannot be built shows a toast and returns without calling the callback.
            ToastUtils.showToast(this, "上传失败1:" + e.getLocalizedMessage());
            return;
        }

        Request request = new Request.Builder()
                .url(destUrl)
                .put(rb)
                .build();

        // OkHttp calls back on its own threads, so every outcome is re-posted to the UI thread; a
        // null callback makes the outcome silent.
        UploadCallback finalCallback = callback != null ? (success, message) -> runOnUiThread(() -> callback.onUploadResult(success, message)) : null;
        ApiClient.httpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Outcomes that arrive after the activity is finishing or destroyed are
                        // dropped.
                        if(DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) return;
                        if (finalCallback != null){
                            finalCallback.onUploadResult(false, "上传失败2:" + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Closing first releases the connection, and the status stays readable for
                        // isSuccessful and message.
                        response.close();
                        if(DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) return;
                        if (response.isSuccessful()) {
                            // pendingCount is 1 only while index 0, the last file in the chain, is
                            // uploading.
                            if (pendingCount == 1) {
                                // Only videos send an MD5 with the post. It is computed here, off
                                // the main thread. For images, fileMd5 keeps whatever value it
                                // already had.
                                if (mediaType == 0) {
                                    fileMd5 = computeMd5(filePath);
                                }
                                // createVideo gets the UI-thread wrapper, so its outcome reaches
                                // uploadCallback the same way the uploads did.
                                createVideo(finalCallback);
                            } else {
                                // Earlier files report success so that uploadCallback can start
                                // the next one.
                                if(finalCallback != null){
                                    finalCallback.onUploadResult(true, "");
                                }
                            }
                        } else {
                            if(finalCallback != null) {
                                finalCallback.onUploadResult(false, "上传失败3:" + response.message());
                            }
                        }
                    }
                });
    }


    /**
     * Receives each step's outcome. The message is empty on success and is shown as a toast on
     * failure.
     */
    public interface UploadCallback {
        void onUploadResult(boolean success, String message);
    }
}

/*
 * Shows a full-width dialog at the bottom of the screen where the user types a comment and sends
 * it to the backend. The constructor inflates the layout and wires the views. A text watcher
 * enables the send icon only while the box has text. Tapping the icon trims the text, rejects
 * anything over 100 characters, and calls postComment. postComment sends the text together with
 * the target, parent, mention, source, extra and reply fields, which callers set on the public
 * fields beforehand. On success it clears the input, passes the new CommentItem to the listener
 * and closes the dialog.
 */
package com.obbevel.mygold.comment;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obbevel.mygold.service.CommentItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 底部弹出的评论输入框
 */

public class CommentInputDialog extends Dialog {
    public Context context;
    public ImageView sendButton;
    public EditText inputEditText;
    public String content;
    /**
     * Receives the created comment; postComment calls it without a null check, so set it through
     * setListener before a comment can be sent.
     */
    public OnCommentSentListener listener;

    public CommentInputDialog(@NonNull Context context) {
        super(context, R.style.dialog_center);
        initView(context);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The check uses the untrimmed text, so spaces alone enable the icon; the click
            // handler then trims them to nothing and sends nothing.
            if (inputEditText.getText().length() > 0) {
                sendButton.setImageResource(R.mipmap.send);
                sendButton.setEnabled(true);
            } else {
                sendButton.setImageResource(R.mipmap.unsend);
                sendButton.setEnabled(false);
            }
            return;
        }
    };

    /**
     * Request fields filled in by the caller before the user sends; postComment passes them
     * unchanged to createComment.
     */
    public String targetId;
    public int sourceType;
    public String extraInfo;
    public String mentionId;
    public String parentId;
    public int replyType;
    public final void postComment() {
        long nowTime = System.currentTimeMillis();
        // Whole seconds, with the remainder dropped: 12345 ms becomes 12.
        long beginTime = nowTime / 1000 ;
       // The request is enqueued asynchronously, so the dialog stays open and usable until one of
       // the callbacks below runs.
       ApiClient.getInstance().createService(UgcVideoServiceBackend.class).createComment(content, targetId, parentId, mentionId, sourceType, extraInfo, beginTime, replyType).enqueue(
                new Callback<CommentItem>() {
                    @Override
                    public void onResponse(Call<CommentItem> call, Response<CommentItem> response) {
                        if (response.isSuccessful()) {
                            // A successful status with an empty body is handled like a refusal: a
                            // toast is shown, the text is kept and the dialog stays open.
                            if(null != response.body()) {
                                content = "";
                                inputEditText.setText(content);
                                listener.onCommentSent(response.body());
                                dismiss();
                            }
                            else{
                                ToastUtils.showLongToast(getContext(), "休息一会再评论吧");
                            }
                        } else {
                            // Starts as an empty string so that the equals check below still works
                            // when the error body or its media type is missing.
                            String contentTypeStr = "";
                            if(null != response.errorBody() && null != response.errorBody().contentType()) {
                                contentTypeStr = response.errorBody().contentType().toString();
                            }
                            // This is an exact string match, so a type with parameters such as
                            // "application/json; charset=utf-8" gets the generic network message
                            // instead.
                            if (contentTypeStr.equals("application/json")) {
                                ToastUtils.showLongToast(getContext(), "请先绑定手机号");
                            } else {
                                ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<CommentItem> call, Throwable t) {
                        // Transport or processing failures, such as no connection or a timeout,
                        // show the same toast as an empty successful body.
                        ToastUtils.showLongToast(getContext(), "休息一会再评论吧");
                    }
                });
    }

    public View rootView;
    public void initView(Context context) {
        this.context = context;
        //加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_input_text_msg, null);
        setContentView(rootView);
        //设置window属性
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框宽度为屏幕宽度
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);// 在底部
        // Asks for the soft keyboard to be shown as soon as the dialog window gets focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        sendButton = (ImageView) findViewById(R.id.iv_confirm);
        inputEditText = (EditText) findViewById(R.id.et_input_message);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        inputEditText.addTextChangedListener(textWatcher);

        // The same view as sendButton, looked up a second time to attach the click handler.
        ImageView confirmImage = findViewById(R.id.iv_confirm);
        confirmImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimmed, so the length checks ignore leading and trailing whitespace: "  hi "
                // has length 2.
                CommentInputDialog.this.content = inputEditText.getText().toString().trim();
                // Over 100 UTF-16 units is rejected with a toast and nothing is sent; exactly 100
                // is accepted.
                if(CommentInputDialog.this.content.length() > 100) {
                    ToastUtils.showLongToast(getContext(), "超过最大字数限制");
                    return;
                }
                // Text that is empty after trimming is ignored without any message.
                if (CommentInputDialog.this.content.length() > 0) {
                    postComment();
                }
            }
        });
    }

    public interface OnCommentSentListener {
        void onCommentSent(CommentItem commentItem);
    }

    public void setListener(OnCommentSentListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after construction, because initView is what assigns inputEditText.
     */
    public void setHint(String s) {
        inputEditText.setHint(s);
    }
}

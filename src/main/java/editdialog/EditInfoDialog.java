/*
 * A rounded card dialog, built entirely in code, that edits the profile's nickname (type 0) or
 * description (any other type) and saves it with one POST. Callers set type, text, the max length
 * and the listener, then call show(), which reads them afresh each time. Save disables its button
 * and sends the trimmed text through ApiClient. A successful reply with a body closes the dialog
 * and goes to the listener; any other outcome keeps the dialog open with a toast.
 */
package editdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Edits the profile's nickname (type 0) or description (type 1). show() fills the field with
 * {@link #text}, limited to the length set by {@link #setMaxLength(int)}. Saving sends the new text
 * to the server; its answer goes to the edit listener, and the dialog closes.
 */
public class EditInfoDialog extends Dialog {

    public interface OnEditListener {
        void onEdited(UgcVideoServiceBackend.EditAuthorRes editAuthorRes);
    }

    /** The server call that saves the edited nickname or description. */
    public interface EditAuthorService {
        /**
         * type and content are sent as query parameters of the POST, not in a body.
         */
        @POST("/ugc/edit-author")
        Call<UgcVideoServiceBackend.EditAuthorRes> editAuthor(@Query("type") int type, @Query("content") String content);
    }

    /** 0 edits the nickname, 1 the description. */
    public int type;
    /** The text the field starts with. */
    public String text;

    private final Activity activity;
    private final TextView titleView;
    private final EditText input;
    private final TextView saveButton;
    private OnEditListener onEditListener;
    /**
     * 0 or below means no length limit.
     */
    private int maxLength;

    public EditInfoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        card.setBackground(bg);
        int pad = dp(20);
        card.setPadding(pad, pad, pad, dp(8));

        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        card.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input = new EditText(activity);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setColor(Color.rgb(0xF4, 0xF4, 0xF4));
        inputBg.setCornerRadius(dp(6));
        input.setBackground(inputBg);
        int inputPad = dp(10);
        input.setPadding(inputPad, inputPad, inputPad, inputPad);
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLp.topMargin = dp(14);
        card.addView(input, inputLp);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelButton = button("取消", Color.rgb(0x80, 0x80, 0x80));
        cancelButton.setOnClickListener(v -> dismiss());
        saveButton = button("保存", Color.rgb(0x1E, 0x88, 0xE5));
        saveButton.setOnClickListener(v -> save());
        // Zero width with weight 1 splits the row into two equal halves.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(saveButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = dp(12);
        card.addView(buttons, buttonsLp);

        // The card is fixed at 300dp wide and as tall as its content.
        setContentView(card, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of the
            // window's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnEditListener(OnEditListener listener) {
        this.onEditListener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void show() {
        titleView.setText(type == 0 ? "修改昵称" : "修改简介");
        // An empty filter array removes a limit left over from an earlier show().
        input.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        String start = text == null ? "" : text;
        // Start text longer than the limit is cut, so the filter and the text agree: 25 characters
        // with maxLength 20 keeps the first 20.
        if (maxLength > 0 && start.length() > maxLength) {
            start = start.substring(0, maxLength);
        }
        input.setText(start);
        input.setSelection(start.length());
        input.requestFocus();
        // Cancelling while a save is in flight leaves this button disabled until the reply
        // arrives; re-enabling it here lets a reopened dialog save again.
        saveButton.setEnabled(true);
        super.show();
    }

    private void save() {
        // Surrounding spaces are dropped; an empty result is still sent.
        String content = input.getText().toString().trim();
        // The button stays disabled until the reply, so repeated taps send only one request.
        saveButton.setEnabled(false);
        ApiClient.getInstance().create(EditAuthorService.class).editAuthor(type, content)
                .enqueue(new ActivityCallback<UgcVideoServiceBackend.EditAuthorRes>(activity) {
                    @Override
                    public void handleFailure(Call<UgcVideoServiceBackend.EditAuthorRes> call, Throwable t) {
                        // On failure, Save is enabled again and the dialog stays open so the user
                        // can retry.
                        saveButton.setEnabled(true);
                        ToastUtils.showToast(activity, "网络异常，请稍后再试");
                    }

                    @Override
                    public void handleResponse(Call<UgcVideoServiceBackend.EditAuthorRes> call, Response<UgcVideoServiceBackend.EditAuthorRes> response) {
                        saveButton.setEnabled(true);
                        // A non-2xx status or an empty body gets the same toast as a network
                        // failure and leaves the dialog open.
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.showToast(activity, "网络异常，请稍后再试");
                            return;
                        }
                        // The dialog closes before the listener gets the server's reply.
                        dismiss();
                        if (onEditListener != null) {
                            onEditListener.onEdited(response.body());
                        }
                    }
                });
    }

    /**
     * Builds a centered label in the given color; the caller sets its click action and its place
     * in the row.
     */
    private TextView button(String label, int color) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Converts dp to pixels for this screen and truncates toward zero: 10dp at density 2.75 is
     * 27.5, which gives 27.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}

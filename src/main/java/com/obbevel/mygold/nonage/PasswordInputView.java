/*
 * Configures an EditText as a fixed-length numeric password field. Each constructor runs init,
 * which sets numeric password input, a PASSWORD_LENGTH length filter, centred single-line text
 * with wide letter spacing, and a TextWatcher. After every edit the watcher passes the whole text
 * to the listener, with a flag that is true only when the length equals PASSWORD_LENGTH. The
 * listener field is public, so it can be set directly or through the setter; while it is null,
 * edits are not reported.
 */
package com.obbevel.mygold.nonage;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The teen-mode password field: takes up to PASSWORD_LENGTH digits, hidden as typed, and tells
 * its listener the text after each change together with whether it is complete.
 */
public class PasswordInputView extends AppCompatEditText {

    /**
     * Drives both the length filter and the completeness check, so changing it changes both.
     */
    public static final int PASSWORD_LENGTH = 4;

    /** password is the current input; success is true when all digits are in. */
    public interface OnTextChangeListener {
        void onTextChange(String password, boolean success);
    }

    public OnTextChangeListener onTextChangeListener;

    public PasswordInputView(@NonNull Context context) {
        super(context);
        init();
    }

    public PasswordInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters given in XML; input beyond 4 characters is cut off at
        // the filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setGravity(Gravity.CENTER);
        // The value is in ems, so the digits sit one em apart.
        setLetterSpacing(1.0f);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    String password = s.toString();
                    // Runs for deletions too: after 4 digits success is true, and deleting one
                    // reports the 3-digit text with false.
                    onTextChangeListener.onTextChange(password, password.length() == PASSWORD_LENGTH);
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }
}

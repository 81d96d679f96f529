/*
 * Shows a bottom sheet asking the user to accept the user agreement and privacy policy. Each of
 * the two policy links opens PrivacyWebActivity with its URL in the "url" extra. The OK button
 * sets agreed to true and dismisses the sheet, while the toolbar's navigation button sets it to
 * false and dismisses it. Any other way of closing the sheet leaves agreed at its previous value.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obbevel.mygold.utils.PolicyUrls;
import com.obbevel.mygold.utils.SafeClickListener;
import com.obbevel.spdq.R;

public class LoginBottomSheetDialog extends BottomSheetDialog {
    /**
     * Starts false, and only the OK and navigation handlers change it.
     */
    public boolean agreed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreed = false;
                dismiss();
            }
        });

        findViewById(R.id.user_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getUserPolicyUrl());
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", PolicyUrls.getPrivacyPolicyUrl());
                getContext().startActivity(intent);
            }
        });

        ((Button)findViewById(R.id.menu_ok)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                agreed = true;
                dismiss();
            }
        });

    }

    /**
     * Protected, so only this package or a subclass can construct the dialog.
     */
    protected LoginBottomSheetDialog(Context context) {
        super(context);
    }
}

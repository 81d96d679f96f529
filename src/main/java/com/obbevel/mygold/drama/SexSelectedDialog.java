/*
 * Full-screen dialog that asks the user to pick one of up to three options from SexDramaModel,
 * with an optional skip button. The first two options are styled by their value ("female" or
 * "male"). The third is a plain text button. A tap records a click with BuyTracker, sends the
 * chosen value (or "jump" for skip) through reportDramaSex and dismisses right away without
 * waiting for the reply. The submitting flag blocks a second submission while a request is still
 * running. The dialog is registered with BuyTracker from onShow until onDismiss.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obbevel.mygold.buy.BuyTrackable;
import com.obbevel.mygold.buy.BuyTracker;
import com.obbevel.mygold.databinding.DialogSelectSexBinding;
import com.obbevel.mygold.dialog.BaseFullScreenPopupView;
import com.obbevel.mygold.drama.SexDramaModel.Option;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.spdq.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shape.ShapeHelper;

public class SexSelectedDialog extends BaseFullScreenPopupView implements BuyTrackable, Refreshable {
    public DialogSelectSexBinding binding;
    public SexDramaModel model;
    /**
     * The first three options are kept so onClick can map each button to its value.
     */
    public Option firstOption;
    public Option secondOption;
    public Option thirdOption;
    /**
     * True from the start of submitSex until the request returns or fails.
     */
    public boolean submitting;

    public SexSelectedDialog(@NonNull Context context, SexDramaModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_select_sex;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires an Activity context, and full-screen mode is set before the model is
        // checked.
        StatusBarUtils.setFullscreen(((Activity) getContext()), true);
        // A null model or an empty option list leaves nothing to show, so the dialog closes
        // without binding views.
        if (model == null || model.options == null || model.options.size() == 0) {
            dismiss();
            return;
        }
        binding = DialogSelectSexBinding.bind(getPopupImplView());
        // These four views must be the same ones that onClick compares against.
        bindClickViews(binding.tvJump, binding.tvButton0, binding.tvButton1, binding.tvButton2);

        // The skip button appears only when jumpText is non-empty.
        if (TextUtils.isEmpty(model.jumpText)) {
            binding.tvJump.setVisibility(View.GONE);
        } else {
            binding.tvJump.setVisibility(View.VISIBLE);
            binding.tvJump.setText(model.jumpText);
        }
        binding.tvTitle.setText(model.title);
        // Options after the third are ignored. With only two options, thirdOption stays null, so a
        // tap on button 2 does nothing.
        for (int i = 0; i < model.options.size(); i++) {
            Option option = model.options.get(i);
            if (i == 0) {
                bindOption(option, i);
                firstOption = option;
            } else if (i == 1) {
                bindOption(option, i);
                secondOption = option;
            } else if (i == 2) {
                setButton2(option);
                thirdOption = option;
            }
        }
        // consume clicks on the background so they do not fall through
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // After onDismiss clears the binding, clicks are ignored.
        if (binding == null) {
            return;
        }
        if (view == binding.tvJump) {
            // Skipping is sent as the fixed value "jump".
            submitSex("jump");
        } else if (view == binding.tvButton0) {
            if (firstOption != null) {
                submitSex(firstOption.value);
            }
        } else if (view == binding.tvButton1) {
            if (secondOption != null) {
                submitSex(secondOption.value);
            }
        } else if (view == binding.tvButton2) {
            if (thirdOption != null) {
                submitSex(thirdOption.value);
            }
        }
    }

    public final void submitSex(String value) {
        // This guard drops repeated taps while a submission is still running.
        if (submitting) {
            return;
        }
        submitting = true;
        // The chosen value is tracked as the action, with "click" as the label.
        trackEvent(value, "click");
        ApiClient.getInstance()
                .create(ReadTimerBackend.class)
                .reportDramaSex(value).enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        submitting = false;
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        submitting = false;
                    }
                });
        // The dialog closes right after the request is enqueued; the reply only resets submitting.
        dismiss();
    }

    @Override
    public void onDismiss() {
        unregisterEventBus();
        binding = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        registerEventBus();
    }

    /**
     * Index 0 styles button 0 and any other index styles button 1. The value "female" or "male"
     * selects the button fill and text colours. Any other value leaves the fill unchanged and the
     * text uncoloured.
     */
    public final void bindOption(Option option, int index) {
        if (option == null || binding == null) {
            return;
        }
        spans.MessageBuilder.MessageBuilderImpl descBuilder;
        spans.MessageBuilder.MessageBuilderImpl subDescBuilder;
        ShapeTextView tv;
        TextView desc;
        TextView subDesc;
        if (index == 0) {
            tv = binding.tvButton0;
            desc = binding.tvButton0Desc;
            subDesc = binding.tvButton0SubDesc;
        } else {
            tv = binding.tvButton1;
            desc = binding.tvButton1Desc;
            subDesc = binding.tvButton1SubDesc;
        }
        ShapeHelper shapeBuilder = tv.getHelper();
        descBuilder = spans.MessageBuilder.create().text(option.desc);
        subDescBuilder = spans.MessageBuilder.create().text(option.subDesc);
        String value = option.value;
        if (TextUtils.equals("female", value)) {
            shapeBuilder.setSolidColorRes(R.color.color_F3E2E1).apply();
            descBuilder.color(R.color.color_C35450);
            subDescBuilder.color(R.color.color_AB8887);
        } else if (TextUtils.equals("male", value)) {
            shapeBuilder.setSolidColorRes(R.color.color_DAE4F1).apply();
            descBuilder.color(R.color.color_314561);
            subDescBuilder.color(R.color.color_7D8A9C);
        }
        desc.setText(descBuilder.build());
        subDesc.setText(subDescBuilder.build());
    }

    private void setButton2(Option option) {
        if (binding == null) {
            return;
        }
        // The third button is hidden when its option has no desc.
        if (TextUtils.isEmpty(option.desc)) {
            binding.tvButton2.setVisibility(View.GONE);
        } else {
            binding.tvButton2.setVisibility(View.VISIBLE);
            binding.tvButton2.setText(option.desc);
        }
    }

    public void bindClickViews(View... views) {
        ClickBinder.bind(this, views);
    }

    public void registerEventBus() {
        BuyTracker.register(this);
    }

    public void unregisterEventBus() {
        BuyTracker.unregister(this);
    }

    public void trackEvent(String action, String label) {
        BuyTracker.track(this, action, label);
    }
}

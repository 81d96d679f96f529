/*
 * Full-screen home invite dialog driven by a HomeInviteDialogModel, which must be assigned to
 * dialogModel before initViews runs. It shows a banner of marquee entries and an animation loaded
 * from the model's image URL. Tapping the animation posts the model's action on the EventBus.
 * Tapping close increments a per-pid close counter kept in multi-process MMKV. Both taps report a
 * click event and then dismiss.
 */
package com.obbevel.kdvideo.invite;

import android.view.View;

import com.obbevel.kdvideo.invite.model.HomeInviteDialogModel;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.mygold.databinding.DialogHomeInviteBinding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.spdq.R;
import com.tencent.mmkv.MMKV;

import events.ActionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页邀请弹框
 */
public class InviteHomeDialog extends BaseFullScreenViewBindingDialog<DialogHomeInviteBinding> {

    public HomeInviteDialogModel dialogModel;


    protected InviteHomeDialog() {
        super(null, 0);
    }

    @Override
    public void initViews() {
        // With no model there is nothing to show, so the dialog dismisses itself at once and sets
        // up no views.
        if (dialogModel == null) {
            dismiss();
            return;
        }
        // Copies into a fresh list, so a null marqueeModels gives an empty banner instead of
        // handing null to the adapter.
        List<MarqueeModel> bannerList = new ArrayList<>();
        if (dialogModel.marqueeModels != null) {
            bannerList.addAll(dialogModel.marqueeModels);
        }
        // banner
        HomeInviteDialogBannerAdapter bannerAdapter = new HomeInviteDialogBannerAdapter(activity, bannerList);
        binding.banner.setAdapter(bannerAdapter, true);
        binding.banner.start();

        // animate
        binding.imgAnimate.setAnimationFromUrl(dialogModel.image);
        setClickListeners(binding.imgAnimate, binding.imgClose);
    }

    @Override
    public DialogHomeInviteBinding createBinding(View view) {
        return DialogHomeInviteBinding.bind(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_animate) {
            reportEvent("clickHomeInviteDialogBt", "click", null);
            if (dialogModel != null) {
                // The action event is posted only when a model exists; the dialog is dismissed
                // either way.
                EventBus.getDefault().post(new ActionEvent(dialogModel.action));
            }
            dismiss();
            return;
        } else if (id == R.id.img_close) {
            reportEvent("clickHomeInviteDialogClose", "click", null);
            // 点击关闭次数加1
            if (dialogModel != null) {
                // The key is built from the pid, so each invite keeps its own count. decodeInt
                // returns 0 for a missing key, so the first close stores 1; a stored 2 for that
                // pid becomes 3.
                int count = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_click_close_num_" + dialogModel.pid);
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_click_close_num_" + dialogModel.pid, count + 1);
            }
            dismiss();
            return;
        }
    }


}

/*
 * Popup listing close options for one drama, each shown with its text and an icon chosen by its
 * key. A tap sends the option's key to the backend as a comment on the drama, dismisses the popup
 * and then hands the key to callback. onCreate dismisses the popup at once when there are no
 * options. The popup is registered with BuyTracker from onShow until onDismiss.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.mygold.ResultCallback;
import com.obbevel.mygold.buy.BuyTrackable;
import com.obbevel.mygold.buy.BuyTracker;
import com.obbevel.mygold.databinding.PopupViewLikeBinding;
import com.obbevel.mygold.dialog.BaseAttachPopupView;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.obbevel.spdq.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LikePopupView extends BaseAttachPopupView implements BuyTrackable {
    /**
     * Rows of the popup; handleItemClick indexes into this same list, so it must match the
     * adapter's data.
     */
    public List<CloseOptionModel> options;
    public DramaItem item;
    public ResultCallback<String> callback;
    public PopupViewLikeBinding binding;
    public Adapter adapter;
    public LikePopupView(@NonNull Context context, List<CloseOptionModel> options, DramaItem item, ResultCallback<String> callback) {
        super(context);
        this.options = options;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Keys "viewed" and "unlike" get their own icons; any other key passes resource id 0 to
     * setImage.
     */
    public class Adapter extends BaseQuickAdapter<CloseOptionModel, BaseViewHolder> {
        public Adapter(@Nullable List<CloseOptionModel> data) {
            super(R.layout.item_like, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, CloseOptionModel item) {
            holder.setText(R.id.tv_item, item.value);
            int resId = 0;
            if (TextUtils.equals("viewed", item.key)) {
                resId = R.mipmap.icon_drama_viewed;
            } else if (TextUtils.equals("unlike", item.key)) {
                resId = R.mipmap.icon_drama_unlike;
            }
            ((LoadImageView) holder.getView(R.id.img_icon)).setImage(resId);
        }
    }

    /**
     * The request is enqueued before the popup is dismissed, and callback runs last with the
     * chosen key.
     */
    private void handleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
        CloseOptionModel model = options.get(pos);
        commentOnDrama(model.key);
        dismiss();
        if (callback != null) {
            callback.onResult(model.key);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        unregisterEventBus();
        // The binding is cleared so the dismissed popup no longer holds its views.
        binding = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        registerEventBus();
    }

    /**
     * Does nothing without an item. The request sends item.id, item.src and the reason. Both the
     * response and the failure are ignored. The cast requires the popup to have been built with an
     * Activity context.
     */
    public final void commentOnDrama(String reason) {
        if (item == null) {
            return;
        }
        ApiClient.getInstance()
                .create(ReadTimerBackend.class)
                .commentDrama(item.id, item.src, reason)
                .enqueue(new ActivityCallback<Void>((Activity) getContext()) {
                    @Override
                    public void handleResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void handleFailure(Call<Void> call, Throwable t) {

                    }
                });
    }

    public void unregisterEventBus() {
        BuyTracker.unregister(this);
    }

    public void registerEventBus() {
        BuyTracker.register(this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_view_like;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binding = PopupViewLikeBinding.bind(getPopupImplView());
        // With null or empty options there is nothing to choose, so the popup closes before any
        // adapter is created.
        if (options == null || options.size() == 0) {
            dismiss();
            return;
        }
        adapter = new Adapter(options);
        binding.recyclerView.setAdapter(adapter);
        // The lambda parameters shadow the adapter field, but handleItemClick reads from the
        // options list anyway.
        adapter.setOnItemClickListener((adapter, view, pos) -> handleItemClick(adapter, view, pos));
    }
}

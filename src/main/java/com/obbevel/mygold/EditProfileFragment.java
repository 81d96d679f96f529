/*
 * Hosts a profile-editing screen for a user id taken from the first hook argument, falling back to
 * the signed-in user's id when that argument is empty. It records whether the id belongs to the
 * signed-in user. onCreateView inflates the layout, and createExtraData hands uid to the next
 * page. Two nested adapters bind list rows: QuickAdapter shows user search results with a follow
 * button whose look depends on item.follow. VideoQuickAdapter shows video cards and supports
 * load-more paging.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import format.CountFormatter;

public class EditProfileFragment extends BaseFragment {
    /** Unique id of user to show */
    public String uid;
    public boolean pendingLoad = false;
    /**
     * Set by onCreateView; null until the view has been inflated.
     */
    public View rootView;
    public boolean showHeader = true;
    public boolean showStats = true;
    public String nickname = "";
    /** self or other */
    public boolean isSelf = false;

    public EditProfileFragment() {
    }

    public final void checkActivityAlive() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().isDestroyed();
    }

    @Override
    public void onHook(Object first, Object second, Object third) {
        // The first hook argument must be a String or null; any other type fails this cast with
        // ClassCastException.
        uid = (String)first;
        // Null or empty both fall back to the signed-in id, so later code never sees an empty uid
        // from the caller.
        if (Strings.isNullOrEmpty(uid)) {
            uid = AppServer.getUid();
        }
        // isSelf is recomputed on every hook, so a fragment hooked again for another user does not
        // keep the previous result.
        if (uid.equals(AppServer.getUid())) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        checkActivityAlive();

    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.editprofile, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Extract data from this profile to be used in the next page.
     */
    @Override
    public ExtraData createExtraData() {
        // Only uid is copied into the first slot; isSelf and the other fields of this fragment are
        // not passed on.
        ExtraData d = new ExtraData();
        d.first = uid;
        return d;
    }

    public static final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.SearchRes, BaseViewHolder> {
        public QuickAdapter() {
            // A layout id of 0 is passed because onCreateDefViewHolder is overridden to inflate
            // suggest_item directly.
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.suggest_item);
        }

        @Override
        public void convert(BaseViewHolder holder, UgcVideoServiceBackend.SearchRes item) {
            // getViewOrNull yields null when the id is absent; add is used unconditionally below,
            // so suggest_item must contain addFollow.
            CircleImageView avatar = (CircleImageView) holder.getViewOrNull(R.id.iv_head);
            TextView add = (TextView) holder.getViewOrNull(R.id.addFollow);

            // isEmpty is called directly, so item.avatar must be non-null; an empty value skips
            // the image load.
            if (!item.avatar.isEmpty()) {
                ApiClient.get().load(item.avatar).into(avatar);
            }
            holder.setText(R.id.tv_uid, "用户ID:" + item.uid);
            holder.setText(R.id.tv_nickname, item.author);
            holder.setText(R.id.tv_followers, "粉丝数:" + item.followers);
            // Any nonzero value counts as followed: follow = 1 gives the grey, disabled "已关注"
            // button, and follow = 0 gives the white-text, enabled "+ 关注" button. Both branches
            // set background, text, colour and enabled state, so a recycled row never keeps
            // settings from its previous item.
            if(item.follow == 0){
                add.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
                add.setText("+ 关注");
                add.setTextColor(Color.rgb(255, 255, 255));
                add.setEnabled(true);
            } else {
                add.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                add.setText("已关注");
                add.setTextColor(Color.rgb(128, 128, 128));
                add.setEnabled(false);
            }
        }
    }

    public static final class VideoQuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder>
            implements LoadMoreModule {
        public VideoQuickAdapter() {
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_search_video);
        }

        @Override
        public void convert(BaseViewHolder holder, FeedVideoItem item) {
            if(!Strings.isNullOrEmpty(item.img)) {
                // This view id comes from com.kwad.sdk.R, so list_item_search_video must declare
                // that id.
                ImageView image = (ImageView) holder.getViewOrNull(com.kwad.sdk.R.id.image);
                ApiClient.get().load(item.img).into(image);
            }
            if(!Strings.isNullOrEmpty(item.avatar)) {
                ImageView head = (ImageView) holder.getViewOrNull(R.id.avatar);
                ApiClient.get().load(item.avatar).into(head);
            }

            // Integer.valueOf throws NumberFormatException when stars is null or not a decimal
            // integer. Positive counts are shortened by CountFormatter; zero or negative values
            // show the fixed text "666".
            int stars = Integer.valueOf(item.stars);
            if (stars > 0) {
                holder.setText(R.id.count, CountFormatter.format(stars));
            } else {
                holder.setText(R.id.count, "666");
            }
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // The library calls this to build the paging helper; each call returns a new module
            // bound to the given adapter.
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

}

package com.obbevel.mygold;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.MessageServiceBackend;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.StatusBarUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public  String uid;
    public View rootView;
    public LinearLayout buttonList;
    public TextView titleView;
    public TextView likeCountView;
    public TextView followCountView;
    public TextView commentCountView;
    public TextView systemCountView;
    public QuickAdapter adapter;
    public int tabType;
    public boolean loading =false;
    private int requestSeq;
    public List<MessageServiceBackend.MessageRes> messages;

    public void showStatusBar() {
        if(isHidden()) return;
        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public final void requestUnreadCounts(){
        Call<MessageServiceBackend.info> c =ApiClient.getInstance().create(MessageServiceBackend.class).getall();
        if(c==null) return;
        c.enqueue(new ActivityCallback<MessageServiceBackend.info>(getActivity()) {
            @Override
            public void handleFailure(Call<MessageServiceBackend.info> call, Throwable t) {
                if (t instanceof IOException && "Canceled".equals(t.getMessage())){
                    return;
                }
                ToastUtils.showToast(getActivity(), "网络异常："+t.getMessage());
            }

            @Override
            public void handleResponse(Call<MessageServiceBackend.info> call, Response<MessageServiceBackend.info> response) {
                if(!response.isSuccessful() || response.body()==null) {
                    ToastUtils.showToast(getActivity(), "网络异常："+response.message());
                    return;
                }

                MessageServiceBackend.info infos = response.body();
                if(infos.likecount>0) {
                    likeCountView.setText(""+infos.likecount);
                    likeCountView.setVisibility(View.VISIBLE);
                }
                if(infos.followcount>0) {
                    followCountView.setText("" + infos.followcount);
                    followCountView.setVisibility(View.VISIBLE);
                }
                if(infos.commentcount>0) {
                    commentCountView.setText(""+infos.commentcount);
                    commentCountView.setVisibility(View.VISIBLE);
                }
                if(infos.systemcount>0) {
                    systemCountView.setText(""+infos.systemcount);
                    systemCountView.setVisibility(View.VISIBLE);
                }

            }

        });

    }
    public final void loadList(final boolean isLoadMore, int type) {
        if(isLoadMore) {
            if(loading) return;
            loading= true;
        }

        final Boolean isRefresh = !isLoadMore;
        if(isRefresh) loading = false;
        final int seq = ++requestSeq;
        int skip = messages == null? 0: messages.size();
        final int offset = isRefresh? 0: skip;

        Call<List<MessageServiceBackend.MessageRes>> call =null;
        if(type==1) call = ApiClient.getInstance().create(MessageServiceBackend.class).getlikelist(offset, 10);
        else if(type==2) call= ApiClient.getInstance().create(MessageServiceBackend.class).getfollowlist(offset, 10);
        else if(type==3) call= ApiClient.getInstance().create(MessageServiceBackend.class).getcommentlist(offset, 10);
        else if(type==4) call= ApiClient.getInstance().create(MessageServiceBackend.class).getsystemlist(offset, 10);

        if(call==null) {
            loading = false;
            return;
        }
        call.enqueue(new ActivityCallback<List<MessageServiceBackend.MessageRes>>(getActivity()) {
            @Override
            public void handleFailure(Call<List<MessageServiceBackend.MessageRes>> call, Throwable t) {
                if(seq != requestSeq) return;
                loading = false;
                if(isLoadMore)  adapter.getLoadMoreModule().loadMoreFail();
                if (t instanceof IOException && "Canceled".equals(t.getMessage())){
                    return;
                }
                ToastUtils.showToast(getActivity(), "网络异常："+t.getMessage());

            }

            @Override
            public void handleResponse(Call<List<MessageServiceBackend.MessageRes>> call, Response<List<MessageServiceBackend.MessageRes>> response) {
                if(seq != requestSeq) return;
                loading = false;
                if(!response.isSuccessful() || response.body()==null){
                    if (isLoadMore) adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.showToast(getActivity(), "网络异常："+response.message());
                    return;
                }

                if(messages==null) messages = new LinkedList<>();
                if(messages.size()==0) adapter.setNewData(response.body());
                else adapter.addData(response.body());

                messages.addAll(response.body());
                if (isLoadMore) {
                    if(response.body().isEmpty() || response.body().size()<10) {
                        adapter.getLoadMoreModule().loadMoreEnd(); //没有更多数据了
                    }else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                }

                if(messages.isEmpty()) adapter.setEmptyView(R.layout.user_item_empty);
            }
        });
    }
    public final void loadCountsIfAlive(){
        if(getActivity()!=null && !getActivity().isFinishing() && !getActivity().isDestroyed()) requestUnreadCounts();
    }

    @Override
    public void onHook(Object arg1, Object arg2, Object arg3) {
        this.uid = (String) arg1;
        loadCountsIfAlive();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        recyclerView = findView(R.id.messagelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new QuickAdapter();
        adapter.addChildClickViewIds(R.id.iv_head);
        adapter.addChildClickViewIds(R.id.tv_nickname);
        adapter.addChildClickViewIds(R.id.tv_desc);
        adapter.addChildClickViewIds(R.id.tv_date);
        adapter.addChildClickViewIds(R.id.addFollow);
        adapter.addChildClickViewIds(R.id.iv_video);


        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        recyclerView.setVisibility(View.GONE);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList(true, tabType);
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                MessageServiceBackend.MessageRes msg = (MessageServiceBackend.MessageRes) adapter.getItem(position);
                if(msg.type==4) {
                    if(msg.state==1) {
                        EventBus.getDefault().post(new ActionEvent("my", true, msg.date));
                        adapter.remove(position);
                    }
                }else {
                    if(view.getId()== R.id.addFollow){
                        //关注
                        TextView txt =  view.findViewById(R.id.addFollow);
                        if(!msg.uid.isEmpty()) {
                            txt.setEnabled(false);
                            ApiClient.getInstance().create(UgcVideoServiceBackend.class).follow(msg.uid, "", "", 0L).enqueue(new Callback<Void>() {
                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                                    txt.setEnabled(true);
                                }

                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if(response.isSuccessful()){
                                        msg.follow = 1;
                                        txt.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                                        txt.setText("已关注");
                                        txt.setTextColor(Color.rgb(128,128,128));
                                    }else{
                                        ToastUtils.showLongToast(getContext(), "网络异常，请稍后再试");
                                        txt.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }else if(view.getId() ==R.id.iv_video) {
                        //查看视频
                        List<FeedVideoItem>  videoList = new LinkedList<>();
                        FeedVideoItem item = new FeedVideoItem();
                        {
                            item.author = msg.toauthor;
                            item.avatar= msg.toavatar;
                            item.comment = msg.comment;
                            item.duration = msg.duration;
                            item.key = msg.key;
                            item.uid = msg.touid;
                            item.rid = msg.rid;
                            item.img = msg.img;
                            item.sImg = msg.sImg;
                            item.stars = msg.stars;
                            item.follow = msg.follow;
                            item.like = msg.like;
                            item.video = msg.video;
                            item.title = msg.title;
                        }
                        videoList.add(item);

                        EventBus.getDefault().post(new ActionEvent("userVideos", ImmutableMap.of("source", 3, "uid", uid, "list", videoList, "pos", 0, "search", "")));
                    }else{
                        EventBus.getDefault().post(new ActionEvent("profile", msg.uid));
                    }
                }
            }
        });

        ImageButton back = findView(R.id.back);
        buttonList =  findView(R.id.buttonlist);
        titleView = findView(com.kwad.sdk.R.id.title);
        RelativeLayout likeLayout = findView(R.id.likelayout);
        RelativeLayout followLayout = findView(R.id.followlayout);
        RelativeLayout commentLayout = findView(R.id.commentlayout);
        RelativeLayout messageLayout = findView(R.id.messagelayout);
        likeCountView = findView(R.id.like);
        followCountView = findView(R.id.follow);
        commentCountView = findView(R.id.comment);
        systemCountView = findView(R.id.system);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(buttonList.getVisibility()== View.GONE){
                    titleView.setText("消息");
                    buttonList.setVisibility(View.VISIBLE);
                    loading = false;
                    requestSeq++;
                    if(messages!=null) messages.clear();
                    adapter.setNewData(messages);
                }else {
                    notifyClose();
                }
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText("点赞");
                buttonList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tabType = 1;
                likeCountView.setVisibility(View.GONE);
                loadList(true, tabType);
            }
        });
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText("关注");
                buttonList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tabType = 2;
                followCountView.setVisibility(View.GONE);
                loadList(true, tabType);
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText("评论");
                buttonList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tabType = 3;
                commentCountView.setVisibility(View.GONE);
                loadList(true, tabType);
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText("系统通知");
                buttonList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tabType = 4;
                systemCountView.setVisibility(View.GONE);
                loadList(true, tabType);
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showStatusBar();
    }

    @Override
    public ExtraData createExtraData() {
        ExtraData extraData = new ExtraData();
        extraData.first = uid;
        return extraData;
    }

    public static final class QuickAdapter extends BaseQuickAdapter<MessageServiceBackend.MessageRes, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_message_item);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, MessageServiceBackend.MessageRes item) {
            CircleImageView avatar = (CircleImageView) helper.getViewOrNull(R.id.iv_head);
            TextView addFollow = (TextView)helper.getViewOrNull(R.id.addFollow);
            if(!item.avatar.isEmpty()){
                ApiClient.getImageLoader().load(item.avatar).into(avatar);
            }

            CircleImageView iv = (CircleImageView)helper.getViewOrNull(R.id.iv_video);
            if(!item.sImg.isEmpty()){
                ApiClient.getImageLoader().load(item.sImg).into(iv);
            }

            helper.setText( R.id.tv_nickname, item.author);
            if(item.type==1) {
                iv.setVisibility(View.VISIBLE);
                addFollow.setVisibility(View.GONE);
                helper.setText(R.id.tv_desc, "点赞了你的作品");
            } else if(item.type==2){
                iv.setVisibility(View.GONE);
                addFollow.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_desc,"关注了你");
                if(item.follow==0){
                    addFollow.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
                    addFollow.setText("+ 关注");
                    addFollow.setTextColor(Color.rgb(255,255,255));
                    addFollow.setEnabled(true);
                }else{
                    addFollow.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                    addFollow.setText("已关注");
                    addFollow.setTextColor(Color.rgb(128,128,128));
                    addFollow.setEnabled(false);
                }
            } else if(item.type==3){
                iv.setVisibility(View.VISIBLE);
                addFollow.setVisibility(View.GONE);
                helper.setText( R.id.tv_desc,"评论了你的作品");
            } else if(item.type==4){
                iv.setVisibility(View.GONE);
                addFollow.setVisibility(View.GONE);
                helper.setText( R.id.tv_desc,item.content);
            }
            helper.setText( R.id.tv_date, item.date);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_message_item);
        }
    }
}

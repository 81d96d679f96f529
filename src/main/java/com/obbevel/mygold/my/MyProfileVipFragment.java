/*
 * Runs the VIP profile tab, which has a header (title, buy button, three subtitle lines) and a
 * list of menu rows. onViewCreated builds a MyAdapter over the faqs field, adds a white 30dp
 * footer, wires row clicks and calls refresh. refresh also runs on onRefresh and after a login
 * event. When the response arrives it stores loginResponse, fills the header, rebuilds faqs with
 * icon resources and group-based row types, and redraws the list. Row clicks are dispatched on the
 * item's action string, and any unrecognised action is posted as an ActionEvent on the EventBus
 * for another subscriber to handle.
 */
package com.obbevel.mygold.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.obbevel.mygold.EditProfileActivity;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.databinding.ItemVipProfileHeaderBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ActivityUtils2;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.DisplayUtils;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ViewUtils;
import com.obbevel.spdq.R;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import events.ActionEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import spans.FontStyle;

import spans.MessageBuilder;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileVipFragment extends BaseFragment implements Refreshable2, Refreshable {

    /**
     * Both refresh interfaces end up in the same reload.
     */
    public void onRefresh() {
        refresh();
    }

    public ItemVipProfileHeaderBinding binding;
    public MyAdapter adapter;

    @Override
    public void onClick(View v) {
        // The buy button posts an ActionEvent. The action defaults to "select" when no response
        // has arrived yet or its action is empty, and both params are null when loginResponse is
        // null.
        if (v == binding.btnBuy) {
            reportState("btBuy", "click", null);
            String action = "select";
            if (loginResponse != null && !TextUtils.isEmpty(loginResponse.action)) {
                action = loginResponse.action;
            }
            EventBus.getDefault().post(new ActionEvent(action,
                    loginResponse != null ? loginResponse.param0 : null,
                    loginResponse != null ? loginResponse.param1 : null));
        }
    }


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment framework adds the returned
        // root.
        binding = ItemVipProfileHeaderBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a network reply arriving after the view is gone is skipped by the
        // binding check in refresh.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyStatusBarPadding(binding.viewStatus);
        // The adapter is built over the faqs field itself; refresh updates rows by clearing and
        // refilling that list and then calling notifyDataSetChanged.
        adapter = new MyAdapter(faqs);
        FrameLayout view2 = new FrameLayout(getContext());

        // Full width, 30dp high, white, shown below the list.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 30.0F));
        view2.setLayoutParams(layoutParams);
        view2.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        // The footer is a plain spacer so the last row does not sit flush against the bottom of
        // the list.
        adapter.addFooterView(view2);
        binding.recyclerView.setAdapter(adapter);

        viewClick(binding.btnBuy);
        // Only taps on a row's cl_content reach the listener below, with the tapped row's
        // position.
        adapter.addChildClickViewIds(R.id.cl_content);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UsersServiceBackend.Faq item = (UsersServiceBackend.Faq) adapter.getItem(position);

                // The actions are tested in order and the first match wins. For example, "web"
                // opens PrivacyWebActivity, while "webx5" opens WebviewActivityPlus with the same
                // title and url extras.
                if (item.action.equals("account")) {
                    // A logged-out user gets a login request instead of the edit screen; refresh
                    // reruns through onLogin after a successful login.
                    if (AppServer.hasBaseLogged()) {
                        Intent intent = new Intent(getContext(), EditProfileActivity.class);
                        startActivity(intent);
                    } else {
                        postLoginEvent();
                    }

                } else if (item.action.equals("webx5")) {
                    Intent intent = new Intent(getContext(), WebviewActivityPlus.class);
                    intent.putExtra("title", item.question);
                    intent.putExtra("url", item.param0);
                    startActivity(intent);
                } else if (item.action.equals("web")) {
                    Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                    intent.putExtra("title", item.question);
                    intent.putExtra("url", item.param0);
                    startActivity(intent);
                } else if (item.action.equals("contact")) {
                    // Shows a dialog whose body is the item's answer, framed by a bold title and a
                    // coloured confirm button.
                    MessageBuilder messageBuilder = MessageBuilder.create().text("提示").style(FontStyle.BOLD).build();
                    MessageBuilder messageBuilder2 = MessageBuilder.create().text("确定").color(R.color.color_0848F0).build();
                    ActivityUtils2.showDialog(getContext(), messageBuilder, item.answer, messageBuilder2);

                } else if (item.action.equals("setting")) {
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    startActivity(intent);
                } else if (item.action.equals("message")) {
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    startActivity(intent);
                } else if (item.action.equals("online")) {
                    // Opens a customer-service chat through the WeChat open SDK, with param1 as
                    // the corp id and param0 as the chat url.
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");


                    // If the installed app reports a support level below this threshold, only a
                    // warning toast is shown and no request is sent.
                    if (api.getWXAppSupportAPI() >= 671090490) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = item.param1;
                        req.url = item.param0;
                        api.sendReq(req);
                    } else {
                        ToastUtils.showWarnToast(getContext(), "请更新微信版本");
                    }
                } else {
                    // Unrecognised actions are forwarded unchanged, with both params, so another
                    // subscriber can handle them.
                    EventBus.getDefault().post(new ActionEvent(item.action, item.param0, item.param1));
                }




            }
        });
        // This is the first load; the list stays empty until the reply arrives.
        refresh();
    }

    public final void postLoginEvent() {
        EventBus.getDefault().post(new LoginRequestEvent(false,"1"));
    }

    @Override
    public void onLogin(LoginEvent loginEvent) {
        super.onLogin(loginEvent);
        // Reloads after a login so the header and the rows reflect the new account.
        refresh();
    }

    /**
     * This list is shared with the adapter, and refresh rebuilds it in place.
     */
    public List<UsersServiceBackend.Faq> faqs = new ArrayList<>();
    /**
     * The last successful reply, or null until one arrives. onClick and bindHeader read it.
     */
    public UsersServiceBackend.LoginResponse loginResponse;

    @Override
    public void refresh() {
        // Asynchronous. Success refills the header, the rows and the subtitles. A non-success
        // status or a network failure is only logged, and the previous screen state stays as it
        // was.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getUserInfoVip().enqueue(
                new ActivityCallback<UsersServiceBackend.LoginResponse>(getActivity()) {
                    @Override
                    public void handleResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                        if (response.isSuccessful()) {
                            loginResponse = response.body();
                            // The view may have been destroyed while the request was in flight; in
                            // that case the reply is stored but nothing is drawn.
                            if (loginResponse != null && binding != null) {


                                bindHeader();
                                faqs.clear();

                                // Maps each icon key to a drawable. Keys not listed here, as well
                                // as "policy", fall back to icon_about.
                                for (UsersServiceBackend.Faq faq : loginResponse.list) {
                                    int id = R.mipmap.icon_about;
                                    switch (faq.icon) {
                                        case "account":
                                            id = R.mipmap.icon_my_head;
                                            break;
                                        case "help":
                                            id = R.mipmap.icon_help_2;
                                            break;
                                        case "setting":
                                            id = R.mipmap.icon_setting;
                                            break;
                                        case "message":
                                            id = R.mipmap.icon_message;
                                            break;
                                        case "policy":
                                            id = R.mipmap.icon_about;
                                            break;
                                        case "share":
                                            id = R.mipmap.icon_share;
                                            break;

                                    }
                                    faq.iconId = id;
                                }
                                // faqs was cleared first, so repeated refreshes replace the rows
                                // instead of appending duplicates.
                                faqs.addAll(loginResponse.list);
                                // This must run after the list is filled and before
                                // notifyDataSetChanged, because MyAdapter.convert reads
                                // itemViewType while binding.
                                assignItemViewTypes();
                                adapter.notifyDataSetChanged();


                                String line1 = "免除剧集广告";  // 第一行文字
                                String line2 = "更新快人一步";  // 第二行文本
                                String line3 = "特权VIP短剧";     // 第三行内容
                                // The server subtitles are used only when exactly three arrive;
                                // otherwise all three defaults are kept.
                                if (loginResponse.subTitleList != null && loginResponse.subTitleList.size() == 3) {
                                    line1 = loginResponse.subTitleList.get(0);  // 第一个标签文字
                                    line2 = loginResponse.subTitleList.get(1);  // 第二个标签文字
                                    line3 = loginResponse.subTitleList.get(2);  // 第三个标签文字
                                }
                                binding.tvSubTitle1.setText(line1);
                                binding.tvSubTitle2.setText(line2);
                                binding.tvSubTitle3.setText(line3);






                            }
                        } else {
                            ErrorLogger.error("UsersServiceBackend getData failed1,%s", response.message());
                        }
                    }

                    @Override
                    public void handleFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                        ErrorLogger.error("UsersServiceBackend getData failed2,%s", t.getMessage());
                    }
                }
        );


    }

    /**
     * Derives each row's corner type from its own groupNum and its neighbours' groupNum values.
     * Example: groupNum values [1,1,1,2,3,3] give types [1,2,3,0,1,3], meaning a group of three, a
     * standalone row, and then a group of two. An empty list is left unchanged.
     */
    public final void assignItemViewTypes() {
        // 1. 校验数据源是否有效
        if (faqs == null || faqs.size() == 0) {
            return; // 数据为空直接返回
        }

        // 2. 获取当前列表数据总数
        int size = faqs.size();
        if (size == 1) {
            // 3. 仅一条数据时，直接设置为独立项，无需判断邻居
            faqs.get(0).itemViewType = 0;
            return;
        }

        // 4. 遍历所有 item，逐个判断分组相关类型
        for (int i = 0; i < size; i++) {
            UsersServiceBackend.Faq current = faqs.get(i);
            // -1 marks a missing neighbour and is checked before any group comparison.
            int prevGroupNum = -1;
            int nextGroupNum = -1;

            // 5. 获取上一个 item 的分组标识（索引 >=0 才有效）
            int prevIndex = i - 1;
            if (prevIndex >= 0) {
                prevGroupNum = faqs.get(prevIndex).groupNum;
            }

            // 6. 获取下一个 item 的分组标识（索引 <size 才有效）
            int nextIndex = i + 1;
            if (nextIndex < size) {
                nextGroupNum = faqs.get(nextIndex).groupNum;
            }

            // 7. 根据分组关联性判断 item 类型
            if (prevGroupNum == -1) {
                // 无前邻居（列表第一项）：判断是否与后邻居同组
                if (current.groupNum == nextGroupNum) {
                    // The first row can never be a middle or closing row, because it has no
                    // previous neighbour.
                    current.itemViewType = 1; // 首项（同组无前邻）
                } else {
                    current.itemViewType = 0; // 独立项
                }
            } else if (nextGroupNum == -1) {
                // 无后邻居（列表最后一项）：判断是否与前邻居同组
                if (current.groupNum == prevGroupNum) {
                    current.itemViewType = 3; // 尾项（同组无后邻）
                } else {
                    current.itemViewType = 0; // 独立项
                }
            } else {
                // 有前后邻居：根据三组关联性细化类型
                int currGroup = current.groupNum;
                if (currGroup == prevGroupNum && currGroup == nextGroupNum) {
                    current.itemViewType = 2; // 中间项（前后同组）
                } else if (currGroup == prevGroupNum && currGroup != nextGroupNum) {
                    current.itemViewType = 3; // 尾项（同前邻、异后邻）
                } else if (currGroup != prevGroupNum && currGroup == nextGroupNum) {
                    current.itemViewType = 1; // 首项（同后邻、异前邻）
                } else {
                    current.itemViewType = 0; // 独立项（前后均不同）
                }
            }
        }
    }


    /**
     * Callers reach this only when binding is non-null. VIP users have the buy layout hidden;
     * other users see it with the server's button text.
     */
    public final void bindHeader() {

        if (loginResponse == null) return;
        binding.tvTitle.setText(loginResponse.title);
        if (loginResponse.isVip) {
            binding.layoutBuy.setVisibility(View.GONE);
        } else {
            binding.layoutBuy.setVisibility(View.VISIBLE);
            binding.tvButton.setText(loginResponse.button);
        }


    }

    /**
     * Registers the fragment as the target for these views' clicks, which are then handled in
     * onClick.
     */
    public void viewClick(View... view) {
        ClickBinder.bind(this, view);
    }
}

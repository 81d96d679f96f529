/*
 * Shows the signed-in user's profile header: nickname, user id, balance, avatar, and a blurred
 * copy of the avatar as the backdrop, plus buttons for withdraw, follows, favorites, profile
 * editing and settings. onCreateView inflates the header once into headerView, wires its click
 * handlers and then calls refresh to fill it. refresh runs again on resume, when the fragment is
 * shown again and on login. With no base login, it resets the header to a logged-out state without
 * any request; otherwise it fetches user info and applies the server's visibility flags. Withdraw,
 * edit and settings are not handled here but posted to the EventBus as ActionEvent or
 * LoginRequestEvent.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.squareup.picasso.Transformation;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.AttentionTTActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable2;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.spdq.R;

import events.ActionEvent;
import events.LoginEvent;
import events.LoginRequestEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileFragment extends BaseFragment implements Refreshable2 {
    /**
     * The inflated header, also returned as the fragment's root view; refresh and its network
     * callback find every child view through it, so onCreateView must have set it before refresh
     * runs.
     */
    public View headerView;

    /**
     * Passes its arguments straight to blurBitmap; the Picasso transformation in refresh calls it
     * with radius 20.
     */
    public static Bitmap blurAvatar(Context context, Bitmap bitmap, int radius) {
        return blurBitmap(context, bitmap, radius);
    }

    /**
     * Blurs in place: the pixels go into an input allocation, are blurred into an output
     * allocation of the same type, and are copied back over the original, so the returned object
     * is the same bitmap that was passed in and no new bitmap is allocated.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(Application.get());
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        // U8_4 is four unsigned 8-bit channels per pixel, matching an ARGB bitmap;
        // ScriptIntrinsicBlur only accepts radii above 0 and up to 25, so the 20 passed from
        // refresh is inside that range.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);

        // Releases the RenderScript context created at the start of each call, only after copyTo
        // has written the blurred pixels back.
        rs.destroy();
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        headerView = inflater.inflate(R.layout.item_chat_profile_header, container, false);
        headerView.findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdraw needs a base login; without one a login request is posted instead, and
                // the return keeps the withdraw action from also being sent.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequestEvent());
                    return;
                }
                EventBus.getDefault().post(new ActionEvent("withdraw"));
            }
        });

        headerView.
            findViewById(R.id.follow).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Follows and favorites open the same AttentionTTActivity; the "type" extra
                    // ("follow" here, "favorite" below) selects the list and "title" gives its
                    // heading.
                    Intent intent = new Intent(getActivity(), AttentionTTActivity.class);
                    intent.putExtra("title", "我的关注");
                    intent.putExtra("type", "follow");
                    startActivity(intent);
                }
            });

        headerView.
            findViewById(R.id.like).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AttentionTTActivity.class);
                    intent.putExtra("title", "我的收藏");
                    intent.putExtra("type", "favorite");
                    startActivity(intent);
                }
            });

        // Avatar and nickname only react when logged out, by asking for login; once logged in, a
        // tap does nothing.
        headerView.findViewById(R.id.avatar).setOnClickListener(view -> {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent());
            }
        });

        headerView.findViewById(R.id.nickname).setOnClickListener(view -> {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequestEvent());
            }
        });

        headerView.
            findViewById(R.id.edit_profile).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new LoginRequestEvent());
                        return;
                    }
                    EventBus.getDefault().post(new ActionEvent("edit_profile"));
                }
            });

        headerView.
            findViewById(R.id.setting).
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Settings is posted with no login check, unlike withdraw and edit_profile.
                    EventBus.getDefault().post(new ActionEvent("setting"));
                }
            });

        // Fills the header as soon as it exists, so it is not blank before any data arrives.
        refresh();

        return headerView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment with hide/show does not call onResume, so refresh runs here whenever
        // it becomes visible again.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; onHiddenChanged refreshes it once it is shown.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Logged out: names and money are cleared, the three gated buttons are hidden, the default
        // portrait is shown and the blurred backdrop is removed, all locally and with an early
        // return before any request.
        if (!AppServer.hasBaseLogged()) {
            ((TextView)headerView.findViewById(R.id.nickname)).setText("未登录");
            ((TextView)headerView.findViewById(R.id.userId)).setText("");
            headerView.findViewById(R.id.withdraw).setVisibility(View.GONE);
            headerView.findViewById(R.id.follow).setVisibility(View.GONE);
            headerView.findViewById(R.id.like).setVisibility(View.GONE);
            ((ImageView)headerView.findViewById(R.id.avatar)).setImageDrawable(getContext().getDrawable(R.drawable.profile_portrait_default));
            ((TextView)headerView.findViewById(R.id.money)).setText("");
            ((ImageView)headerView.findViewById(R.id.header)).setImageDrawable(null);
            return;
        }

        ApiClient.
            getInstance().
            create(ChatsServiceBackend.class).
            getUserInfo().
            enqueue(new ActivityCallback<ChatsServiceBackend.GetUserInfoRes>(getActivity()) {
                @Override
                public void handleResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                    // A non-2xx status and an empty body are treated alike: a toast is shown and
                    // the header keeps whatever it showed before.
                    if (!response.isSuccessful() || response.body() == null) {
                        ToastUtils.showToast(MyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
                        return;
                    }

                    ((TextView)headerView.findViewById(R.id.nickname)).setText(Strings.nullToEmpty(response.body().name));
                    ((TextView)headerView.findViewById(R.id.userId)).setText(Strings.nullToEmpty(response.body().uid));
                    ((TextView)headerView.findViewById(R.id.money)).setText(Strings.nullToEmpty(response.body().money));
                    // Each server flag maps straight to VISIBLE or GONE; for example, showMoney
                    // false hides withdraw even though the money text was just set.
                    if (response.body().showMoney) {
                        headerView.findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
                    } else {
                        headerView.findViewById(R.id.withdraw).setVisibility(View.GONE);
                    }
                    if (response.body().showFollow) {
                        headerView.findViewById(R.id.follow).setVisibility(View.VISIBLE);
                    } else {
                        headerView.findViewById(R.id.follow).setVisibility(View.GONE);
                    }
                    if (response.body().showLike) {
                        headerView.findViewById(R.id.like).setVisibility(View.VISIBLE);
                    } else {
                        headerView.findViewById(R.id.like).setVisibility(View.GONE);
                    }
                    ImageView header = headerView.findViewById(R.id.header);
                    // The same avatar URL is loaded twice, blurred into the backdrop and plain
                    // into the avatar; with no URL, both image views keep their previous images.
                    if (!Strings.isNullOrEmpty(response.body().avatar)) {
                        ApiClient.getImageLoader().
                            load(response.body().avatar).
                            transform(new com.squareup.picasso.Transformation() {
                                @Override
                                public Bitmap transform(Bitmap bitmap) {
                                    return blurAvatar(MyProfileFragment.this.getActivity(), bitmap, 20);
                                }

                                @Override
                                public String key() {
                                    // Picasso adds this key to its cache key for the transformed
                                    // result, so the blurred image is cached per avatar URL and
                                    // kept separate from the plain load into avatarView.
                                    return AppServer.md5(response.body().avatar);
                                }
                        }).into(header);

                        ImageView avatarView = headerView.findViewById(R.id.avatar);
                        ApiClient.getImageLoader().
                            load(response.body().avatar).
                            into(avatarView);
                    }
                }

                @Override
                public void handleFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable t) {
                    ToastUtils.showToast(MyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
                }
            });
    }
}

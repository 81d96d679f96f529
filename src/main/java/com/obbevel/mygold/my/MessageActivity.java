/*
 * Shows the user's message list. onCreate sets up the layout, makes the back arrow and page title
 * close the screen, and attaches an empty MessageAdapter. The first onResume then fetches the
 * messages once, guarded by needsLoad. The network callback replaces the adapter's rows only when
 * the response succeeds with a non-empty body, so a failure or an empty reply leaves whatever was
 * already shown.
 */
package com.obbevel.mygold.my;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityMessageBinding;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ClickBinder;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ViewUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends BaseActivity  implements Refreshable {

    public ActivityMessageBinding binding;


    /**
     * Only the back arrow and the page title are handled, and both close the screen; clicks on any
     * other view do nothing here.
     */
    @Override
    public void onClick(View view) {
        if (view == binding.imgBack || view == binding.pageTitle) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewUtils.applyStatusBarPadding(binding.viewStatus);

        viewClick(binding.imgBack,   binding.pageTitle);
        // Built with null data, so the list stays blank until loadMessages supplies rows.
        adapter = new MessageAdapter(null);
        binding.messageList.setAdapter(adapter);



    }

    public MessageAdapter adapter;
    /**
     * Starts true so that the first onResume loads. It is cleared before the request is sent, so
     * later resumes, such as returning from another screen, do not fetch again even if that
     * request failed.
     */
    public boolean needsLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (needsLoad) {
            needsLoad = false;
            loadMessages();
        }
    }

    /**
     * Sends the request asynchronously through ApiClient. The result arrives later in
     * handleResponse, and handleFailure deliberately leaves the list untouched.
     */
    public final void loadMessages() {
        ApiClient.getInstance().create(UsersServiceBackend.class).getMessageList().enqueue(
                new ActivityCallback<ArrayList<MessageModel>>(this) {
                    @Override
                    public void handleResponse(Call<ArrayList<MessageModel>> call, Response<ArrayList<MessageModel>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<MessageModel> body = response.body();
                            // An empty reply keeps the previous rows rather than clearing the
                            // list.
                            if (adapter != null && body.size() > 0) {
                                adapter.setList(body);
                            }
                        }
                    }

                    @Override
                    public void handleFailure(Call<ArrayList<MessageModel>> call, Throwable t) {

                    }
                }
        );
    }


    public void viewClick(View... view) {
        ClickBinder.bind(this, view);
    }



 
}

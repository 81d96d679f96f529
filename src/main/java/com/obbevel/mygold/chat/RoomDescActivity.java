/*
 * Shows and edits a chat room's description. onCreate reads the room id and type from the intent
 * and wires the watcher and buttons, then loadRoomInfo fetches the current text and decides
 * whether the user may edit it. Saving sends an update request; on success the screen finishes
 * with result code 2. The shared descChanged and isOwner flags decide whether leaving the screen
 * first asks to save unsaved edits.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import dialogs.BottomMenuDialog;

import listeners.OnOptionSelectListener;

import retrofit2.Response;

public class RoomDescActivity extends BaseActivity {
    public String roomType;
    public String roomId;
    public EditText descEditText;
    public TextView saveView;
    /**
     * Set to true by the text watcher on any edit, and reset after the server text is loaded;
     * together with isOwner it decides whether back asks before leaving.
     */
    public boolean descChanged;
    public boolean isOwner;


    /**
     * Sends the text currently in the field, together with this screen's room id and type.
     */
    public final void saveDesc() {
        ChatsServiceBackend.UpdateRoomReq req = new ChatsServiceBackend.UpdateRoomReq();
        req.roomId = roomId;
        req.roomType = roomType;
        req.desc = descEditText.getText().toString();
        updateRoom2(req);
    }

    /**
     * A failure, a non-2xx status or an empty body shows a toast and closes the screen, since
     * there is nothing to show or edit.
     */
    public final void loadRoomInfo() {
        retrofit2.Call<ChatsServiceBackend.GetInfoRes> call = ApiClient.api().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, true);
        call.enqueue(new ActivityCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void handleFailure(retrofit2.Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.showToast(RoomDescActivity.this, "网络异常,请稍后再试");
                RoomDescActivity.this.finish();
            }

            @Override
            public void handleResponse(retrofit2.Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                ChatsServiceBackend.GetInfoRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.showToast(RoomDescActivity.this, "网络异常,请稍后再试");
                    RoomDescActivity.this.finish();
                    return;
                }

                descEditText.setText(Strings.nullToEmpty(res.desc));
                // Setting the loaded text fires the watcher and marks the field changed, so the
                // flag is cleared here to count only the user's own edits.
                descChanged = false;
                // Only the owner gets an enabled field and a visible save button; for anyone else
                // the field is read-only.
                if (res.owner) {
                    isOwner = true;
                    descEditText.setEnabled(true);
                    saveView.setVisibility(View.VISIBLE);
                } else {
                    descEditText.setEnabled(false);
                    saveView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finishes with result code 2 only when the server reports error 0; otherwise the server's
     * message is shown. Network failures leave the screen open, so the edits are kept and the user
     * can try again.
     */
    public final void updateRoom2(ChatsServiceBackend.UpdateRoomReq req) {
        retrofit2.Call<ChatsServiceBackend.BaseRes> call = ApiClient.api().create(ChatsServiceBackend.class).updateRoom(req);
        call.enqueue(new ActivityCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void handleFailure(retrofit2.Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.showToast(RoomDescActivity.this, "网络异常,请稍后再试");
            }

            @Override
            public void handleResponse(retrofit2.Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(RoomDescActivity.this, "网络异常请稍后再试");
                    return;
                }

                if (response.body().error == 0) {
                    RoomDescActivity.this.setResult(2);
                    RoomDescActivity.this.finish();
                } else {
                    ToastUtils.showToast(RoomDescActivity.this, response.body().message);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        needStatusBarSetup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_desc);

        roomId = getIntent().getStringExtra("id");
        roomType = getIntent().getStringExtra("type");
        descEditText = findViewById(R.id.desc);
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                descChanged = true;
            }
        });

        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDesc();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                // The save-or-discard menu appears only for an owner with unsaved edits; any other
                // case leaves at once.
                if (descChanged && isOwner) {
                    CharSequence[] items = new CharSequence[]{
                            "保存修改",
                            Html.fromHtml("<font color='#ff9900'>不保存</font>")};
                    BottomMenuDialog.show(RoomDescActivity.this, items, new OnOptionSelectListener() {
                        @Override
                        public void onSelect(String item, int switchState) {
                            // The choice is matched by its label; any option other than save
                            // finishes without saving. Save closes the screen only if the update
                            // succeeds.
                            if ("保存修改".equals(item)) {
                                saveDesc();
                            } else {
                                RoomDescActivity.this.finish();
                            }
                        }
                    });
                } else {
                    RoomDescActivity.this.finish();
                }
            }
        });


        loadRoomInfo();
    }

    /**
     * Hides the soft keyboard when the screen stops so it does not stay open over whatever screen
     * comes next.
     */
    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

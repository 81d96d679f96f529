/*
 * Collects a red-packet amount, recipient count and message for a chat room, allows sending only
 * while amount and count are positive numbers, then posts the request to the chat backend and
 * closes the screen when the server accepts it. onCreate reads the room type and id from the
 * intent and creates one order id per screen. It then wires three text watchers that copy each box
 * into a field and call validateInput after every edit. The amount watcher also rewrites the text
 * itself to stay within its cap. The send button calls sendRedpacket2, which builds the request
 * from those fields.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.common.base.Strings;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ActivityCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.spdq.R;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class SendRedpacketActivity extends BaseActivity {
    /**
     * Room fields come from the launching intent and go into the request unchanged; amount, count
     * and message mirror the three input boxes and are rewritten by their watchers after every
     * edit.
     */
    public String roomType;
    public String roomId;
    public String amount;
    public String count;
    public String message;
    /**
     * Set once in onCreate, so every tap of send on this screen carries the same order id.
     */
    public String orderId;

    /**
     * Enabled or disabled only by validateInput; the click handler is attached in onCreate.
     */
    public View sendButton;

    /**
     * Copies the current field values into a request and enqueues it, so the result arrives later
     * in one of the two callbacks below rather than as a return value.
     */
    public final void sendRedpacket2() {
        ChatsServiceBackend.SendRedpacketReq req = new ChatsServiceBackend.SendRedpacketReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.amount = amount;
        req.count = count;
        req.message = message;
        req.orderId = orderId;

        ApiClient.getInstance().create(ChatsServiceBackend.class).sendRedpacket(req).enqueue(new ActivityCallback<ChatsServiceBackend.SendRedpacketRes>(this) {
            @Override
            public void handleFailure(Call<ChatsServiceBackend.SendRedpacketRes> call, Throwable throwable) {
                ToastUtils.showToast(SendRedpacketActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void handleResponse(Call<ChatsServiceBackend.SendRedpacketRes> call, Response<ChatsServiceBackend.SendRedpacketRes> response) {
                // A non-2xx reply or an empty body is reported with the same network-error toast
                // as a transport failure.
                if (response.isSuccessful() && response.body() != null) {
                    // State 0 is the only success case; the screen closes and nothing else is
                    // shown.
                    if (response.body().state == 0) {
                        SendRedpacketActivity.this.finish();
                    } else {
                        // Prefers the server's own message; without one, the toast shows the raw
                        // state code so the failure can still be told apart.
                        if (!Strings.isNullOrEmpty(response.body().message)) {
                            ToastUtils.showToast(SendRedpacketActivity.this, response.body().message);
                        } else {
                            ToastUtils.showToast(SendRedpacketActivity.this, "未知错误，代码：" + response.body().state);
                        }
                    }
                } else {
                    ToastUtils.showToast(SendRedpacketActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Runs after every edit in any of the three boxes; the message plays no part in the result.
     */
    public final void validateInput() {
        if (Strings.isNullOrEmpty(amount) || Strings.isNullOrEmpty(count)) {
            sendButton.setEnabled(false);
            return;
        }
        // Example: amount "5" with count "0" disables at the second check, and amount "-5"
        // disables at the first check. Count is parsed as a float too, so "1.5" passes.
        try {
            if (Float.valueOf(amount) <= 0) {
                sendButton.setEnabled(false);
                return;
            }
            if (Float.valueOf(count) <= 0) {
                sendButton.setEnabled(false);
                return;
            }
        } catch (Exception e) {
            // Text that Float cannot parse, such as "1.2.3", returns here without touching the
            // button, so it keeps the state left by the previous edit.
            return;
        }
        sendButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_packet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A UUID string has the form 8-4-4-4-12 hex digits, so the first 16 characters keep the
        // first group, a hyphen, the second group, a hyphen and two more digits.
        orderId = UUID.randomUUID().toString().substring(0, 16);
        roomType = getIntent().getStringExtra("roomType");
        roomId = getIntent().getStringExtra("roomId");


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });


        EditText amountView = findViewById(R.id.amount);
        EditText messageView = findViewById(R.id.message);
        EditText countView = findViewById(R.id.count);

        // Must be assigned before any watcher fires, since validateInput dereferences it.
        sendButton = SendRedpacketActivity.this.findViewById(R.id.send);
        TextView totalView = findViewById(R.id.total);


        amountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text inside afterTextChanged runs this watcher again on the new
                // text; each rewrite yields text that needs no further change, so the second pass
                // ends it.
                String str = s.toString();
                if (!Strings.isNullOrEmpty(str)) {

                    // Cap the amount at 100 and keep at most two decimal places
                    String[] segs = str.split("\\.");
                    try {
                        // Traces: "150" becomes "100"; "100.5" becomes "100"; "12.345" becomes
                        // "12.34"; "12." splits to just "12" and stays; ".5" or "abc" fails to
                        // parse and the box is cleared.
                        int value = Integer.parseInt(segs[0]);
                        if (value > 100) {
                            s.replace(0, s.length(), "100");
                        } else {
                            // The branch below only runs for values up to 100, so "value >= 100"
                            // here means exactly 100, and any decimals after it are dropped.
                            if (segs.length > 1) {
                                if (value >= 100) {
                                    if (segs[1].length() > 0) {
                                        s.replace(0, s.length(), "100");
                                    }
                                } else {
                                    if (segs[1].length() > 2) {
                                        String newStr = value + "." + segs[1].substring(0, 2);
                                        s.replace(0, s.length(), newStr);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Clearing the box makes amount empty, which validateInput treats as a
                        // disabled send.
                        s.replace(0, s.length(), "");
                    }
                }

                // Read back after any rewrite above, so the field, the total and the button state
                // all see the clamped text.
                SendRedpacketActivity.this.amount = s.toString();
                totalView.setText(Strings.nullToEmpty(SendRedpacketActivity.this.amount));
                SendRedpacketActivity.this.validateInput();
            }
        });
        countView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                SendRedpacketActivity.this.count = s.toString();
                SendRedpacketActivity.this.validateInput();
            }
        });

        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                SendRedpacketActivity.this.message = s.toString();
                SendRedpacketActivity.this.validateInput();
            }
        });

        // A view's findViewById returns the view itself when its own id matches, so this sets the
        // listener on sendButton.
        SendRedpacketActivity.this.sendButton.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRedpacket2();
            }
        });
    }
}

/*
 * Receives WeChat payment callbacks in one of two modes, chosen by comparing
 * PayBaseActivity.PAY_MODE with PAY_MODE_CSJ. In that mode, intents and responses go to
 * EMWXHandler. Otherwise onCreate creates an IWXAPI that handles the intent, and a response of
 * type 5 is posted as a sticky WechatPayEvent carrying its error code. onResp calls finish on
 * every branch.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.pangrowth.empay.EMWXHandler;
import com.obbevel.mygold.buy.PayBaseActivity;
import com.obbevel.mygold.buy.WechatPayEvent;
import com.obbevel.mygold.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class BaseWXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The mode is read again in every callback, so if PAY_MODE changes between onCreate and a
        // later callback, the routing changes with it.
        if (TextUtils.equals(PayBaseActivity.PAY_MODE_CSJ, PayBaseActivity.PAY_MODE)) {
            // 穿山甲短剧支付回调
            handleIntent(intent);
        } else {
            wxApi = WXAPIFactory.createWXAPI(BaseWXPayEntryActivity.this, "YOUR_WX_APP_ID");
            try {
                wxApi.handleIntent(intent, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (TextUtils.equals(PayBaseActivity.PAY_MODE_CSJ, PayBaseActivity.PAY_MODE)) {
            // 穿山甲短剧支付回调
            handleIntent(intent);
        } else {
            // Only the non-CSJ branch replaces the activity's intent.
            setIntent(intent);
            try {
                // Relies on onCreate having created wxApi in this same mode; any exception thrown
                // here is only printed.
                wxApi.handleIntent(intent, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (TextUtils.equals(PayBaseActivity.PAY_MODE_CSJ, PayBaseActivity.PAY_MODE)) {
            // 穿山甲短剧支付回调
            boolean ret = EMWXHandler.INSTANCE.handleResp(baseResp);
            // When EMWXHandler reports that it handled the response, the closing transition
            // animation is switched off before finish.
            if (ret)
                overridePendingTransition(0, 0);
        }else if(baseResp.getType() == 5) {
            WechatPayEvent event = new WechatPayEvent(baseResp.errCode);
            // Sticky, so a subscriber that registers after this activity closes still gets the
            // payment result code.
            EventBus.getDefault().postSticky(event);
        }
        finish();
    }

    /**
     * 穿山甲短剧支付回调
     */
    public final void handleIntent(Intent intent) {
        // Repeats the mode check, so calling this outside CSJ mode only writes a log line.
        if (TextUtils.equals(PayBaseActivity.PAY_MODE_CSJ, PayBaseActivity.PAY_MODE)) {
            Logger.info("xxq", "handleIntent: 调用短剧支付");
            EMWXHandler.INSTANCE.handleIntent(intent, this);
        } else {
            Logger.info("xxq", "handleIntent: 非短剧支付");
        }
    }
}

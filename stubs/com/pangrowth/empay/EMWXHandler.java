// Stand-in for the Pangrowth drama-pay WeChat handler (com.pangrowth.empay): every answer is a cancelled payment.
package com.pangrowth.empay;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public final class EMWXHandler {
    public static final EMWXHandler INSTANCE = new EMWXHandler();

    private EMWXHandler() {
    }

    /** Hands the handler a cancelled pay answer. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (handler == null) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        handler.onResp(resp);
        return true;
    }

    /** The stand-in keeps no pay session, so no answer is its own. */
    public boolean handleResp(BaseResp resp) {
        return false;
    }
}

package com.obbevel.mygold.buy;

/** The result of a WeChat payment: errCode 0 is success, any other code a failure. */
public class WechatPayEvent {
    public final int errCode;

    public WechatPayEvent(int errCode) {
        this.errCode = errCode;
    }
}

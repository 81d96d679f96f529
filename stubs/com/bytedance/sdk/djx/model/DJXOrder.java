// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): a drama-pay order.
package com.bytedance.sdk.djx.model;

public class DJXOrder {
    public String orderId;
    public int status;

    @Override
    public String toString() {
        return "DJXOrder{orderId=" + orderId + ", status=" + status + "}";
    }
}

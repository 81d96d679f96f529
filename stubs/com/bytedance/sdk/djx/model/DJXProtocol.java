// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): a pay protocol text (type 1 user, 2 privacy, 3 auto-renew).
package com.bytedance.sdk.djx.model;

public class DJXProtocol {
    public long id;
    public int type;
    public String title;
    public String url;
}

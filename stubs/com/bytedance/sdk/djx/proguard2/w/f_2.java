// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): its log sink interface, named f_2 as the code names it.
package com.bytedance.sdk.djx.proguard2.w;

public interface f_2 {
    int a();

    void a(String tag, String msg);

    void b(String tag, String msg);

    void c(String tag, String msg);

    void d(String tag, String msg);
}

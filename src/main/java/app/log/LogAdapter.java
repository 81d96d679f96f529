/*
 * Implements f_2: a() returns 4, and the two-argument a, b, c and d pass tag and message to LG.d,
 * LG.i, LG.w and LG.e respectively.
 */
package app.log;

import com.bytedance.sdk.djx.proguard2.w.f_2;
import com.bytedance.sdk.djx.utils.LG;

public class LogAdapter implements f_2 {

    @Override
    public int a() {
        return 4;
    }

    @Override
    public void b(String tag, String msg) {
        LG.i(tag, msg);
    }

    @Override
    public void c(String tag, String msg) {
        LG.w(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        LG.e(tag, msg);
    }

    @Override
    public void a(String tag, String msg) {
        LG.d(tag, msg);
    }
}

// Stand-in for the Tencent TBS/X5 web core (com.tencent.smtt): log setup, accepted.
package com.tencent.smtt.utils;

import android.content.Context;

public final class TbsLog {
    private TbsLog() {
    }

    public static void initIfNeed(Context context) {
    }
}

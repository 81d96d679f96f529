// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog): OAID observer type (the code only passes it around).
package com.bytedance.applog;

public interface IOaidObserver {
}

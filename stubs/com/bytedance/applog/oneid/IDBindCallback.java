// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog): user-binding callback type (the code only passes it around).
package com.bytedance.applog.oneid;

public interface IDBindCallback {
}

// Stand-in for the Umeng SDK (com.umeng): OAID answer callback.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}

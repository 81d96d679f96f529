// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): answer of a service call.
package com.bytedance.sdk.nov.api;

import com.bytedance.sdk.nov.api.model.NovOthers;

public interface INovCallback<T> {
    void onSuccess(T data, NovOthers others);

    void onError(int code, String msg);
}

// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): the drama service; it answers from the stand-in data file on the main looper.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXOrder;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXProtocol;

import java.util.List;
import java.util.Map;

/**
 * The drama service: listing, look-up by id, category, search, pay and protocol calls, each
 * answering through one of the two callback interfaces declared here.
 */
public interface IDJXService {
    interface IDJXDramaCallback {
        void onError(int code, String msg);

        void onSuccess(List<? extends DJXDrama> dramas, Map<String, Object> others);
    }

    interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(int code, String msg);
    }

    void requestAllDrama(int page, int count, boolean orderByNew, IDJXDramaCallback callback);

    void requestDrama(List<Long> ids, IDJXDramaCallback callback);

    void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback);

    void searchDrama(String keyword, boolean isFuzzy, int page, int count, IDJXDramaCallback callback);

    void pay(String orderInfo, IDJXCallback<DJXOrder> callback);

    void getPayProtocol(List<Integer> types, IDJXCallback<List<DJXProtocol>> callback);

    void signedPayProtocol(List<String> protocolIds, IDJXCallback<Boolean> callback);
}

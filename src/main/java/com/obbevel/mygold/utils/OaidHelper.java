package com.obbevel.mygold.utils;

import android.content.Context;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.umeng.commonsdk.UMConfigure;

/**
 * Asks for the device OAID and answers it as an IdSupplier.
 */
public final class OaidHelper {
    /** Gets the ids; the OAID is empty when it could not be read. */
    public interface OnIdsListener {
        void onIdsValid(IdSupplier supplier);
    }

    private OaidHelper() {
    }

    public static void requestOaid(Context context, OnIdsListener listener) {
        UMConfigure.getOaid(context.getApplicationContext(), oaid -> {
            final String value = oaid == null ? "" : oaid;
            if (listener != null) {
                listener.onIdsValid(() -> value);
            }
        });
    }
}

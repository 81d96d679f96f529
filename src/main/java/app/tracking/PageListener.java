/*
 * Deprecated callback that receives page events as non-null JSONObjects.
 */
package app.tracking;

import androidx.annotation.NonNull;

import org.json.JSONObject;

@Deprecated
public interface PageListener {

    void onPageEvent(@NonNull JSONObject jsonObject);
}

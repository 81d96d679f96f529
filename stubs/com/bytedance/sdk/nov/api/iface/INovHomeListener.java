// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): clicks on the story home.
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovStory;

import java.util.Map;

public interface INovHomeListener {
    void onItemClick(NovStory item, Map<String, ?> extra);
}

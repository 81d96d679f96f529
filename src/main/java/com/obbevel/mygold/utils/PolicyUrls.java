/*
 * Returns the privacy and user policy page URLs from string resources, falling back to fixed
 * addresses when a resource string is empty.
 */
package com.obbevel.mygold.utils;

import android.text.TextUtils;

import com.obbevel.mygold.Application;
import com.obbevel.spdq.R;

public class PolicyUrls {
    public static String getPrivacyPolicyUrl() {
        String url = Application.get().getString(R.string.PRIVACY_POLICY_HTML);
        if(TextUtils.isEmpty(url)){
            url = "https://www.policy-docs.example/html/privacy-policy.html";
        }
        return url;
    }

    public static String getUserPolicyUrl() {
        String url = Application.get().getString(R.string.USER_POLICY_HTML);
        if(TextUtils.isEmpty(url)){
            url = "https://www.policy-docs.example/html/user-policy.html";
        }
        return url;
    }
}

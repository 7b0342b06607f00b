// Stand-in for Huawei's HMS push SDK (not served by any registry): only the members this app calls.
// Plain stand-in: there is no HMS push service here, so no token is ever issued.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static HmsInstanceId instance;

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) instance = new HmsInstanceId();
        return instance;
    }

    /** Returns the push token, or null when no push service answers (always, here). */
    public String getToken(String appId, String scope) {
        return null;
    }
}

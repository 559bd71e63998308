// Stand-in for Huawei's analytics (see README.md): keeps the context it is started with, and reports nothing.
package com.huawei.hms.analytics;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class HiAnalytics {

    private static HiAnalytics instance;

    private final Context context;

    private HiAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized HiAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new HiAnalytics(context);
            Log.i(HuaweiMobileServicesUtil.TAG, "analytics started for " + context);
        }
        return instance;
    }
}

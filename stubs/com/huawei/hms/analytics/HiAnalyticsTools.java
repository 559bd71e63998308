// Stand-in for Huawei's analytics (see README.md).
package com.huawei.hms.analytics;

import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class HiAnalyticsTools {

    public static void enableLog() {
        Log.i(HuaweiMobileServicesUtil.TAG, "analytics log enabled");
    }
}

// Stand-in for Huawei's game services (see README.md): the floating window only logs that it shows or hides.
package com.huawei.hms.jos.games;

import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class BuoyClient {

    public void showFloatWindow() {
        Log.i(HuaweiMobileServicesUtil.TAG, "float window shown");
    }

    public void hideFloatWindow() {
        Log.i(HuaweiMobileServicesUtil.TAG, "float window hidden");
    }
}

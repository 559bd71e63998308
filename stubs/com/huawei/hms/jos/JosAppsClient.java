// Stand-in for Huawei's game and app services (see README.md).
package com.huawei.hms.jos;

import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class JosAppsClient {

    public void init() {
        Log.i(HuaweiMobileServicesUtil.TAG, "game client initialised");
    }
}

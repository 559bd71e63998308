// Stand-in for Huawei Mobile Services (see README.md): the services' state on this device, kept for the application it is given.
package com.huawei.hms.api;

import android.app.Application;
import android.util.Log;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuaweiMobileServicesUtil {

    public static final String TAG = "HMS";

    private static Application application;

    /** The signed-in account: nobody at first. */
    public static AuthHuaweiId account;

    /** A newer version of the app in the store: none unless a test's own call puts one here. */
    public static ApkUpgradeInfo storeVersion;

    /**
     * Owned, unconsumed purchases, each {inAppPurchaseData, inAppDataSignature}. The cashier takes
     * no money, so there are none unless a test's own call adds one.
     */
    public static final List<String[]> ownedPurchases = new ArrayList<>();

    /** Game sessions: transactionId to when it began (SystemClock.elapsedRealtime). */
    public static final Map<String, Long> sessions = new HashMap<>();

    public static void setApplication(Application app) {
        if (app != application) {
            // a new application is a new process: it starts with the device's state anew
            application = app;
            account = null;
            storeVersion = null;
            ownedPurchases.clear();
            sessions.clear();
        }
        Log.i(TAG, "setApplication " + app);
    }
}

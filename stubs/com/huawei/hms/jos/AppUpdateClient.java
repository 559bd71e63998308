// Stand-in for Huawei's app update service (see README.md): compares the store's version, if any, with the app's own.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        ApkUpgradeInfo storeVersion = HuaweiMobileServicesUtil.storeVersion;
        long ownVersion;
        try {
            ownVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            ownVersion = 0;
        }
        boolean newer = storeVersion != null && storeVersion.versionCode > ownVersion;
        Intent info = new Intent().putExtra("status", newer ? 1 : 0).putExtra("failcause", 0).putExtra("failreason", "");
        if (newer) {
            info.putExtra("updatesdk_update_info", storeVersion);
        }
        callBack.onUpdateInfo(info);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage("Version " + info.versionName + " is available")
                .setPositiveButton("Update", null)
                .setCancelable(!forceUpdate);
        if (!forceUpdate) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}

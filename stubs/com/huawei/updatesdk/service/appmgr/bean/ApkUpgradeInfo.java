// Stand-in for Huawei's app update service (see README.md): a version of the app in the store.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {

    public final String versionName;
    public final long versionCode;

    public ApkUpgradeInfo(String versionName, long versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}

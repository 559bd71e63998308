// Stand-in for Huawei's account sign-in (see README.md).
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {

    public Task<AuthHuaweiId> silentSignIn() {
        if (HuaweiMobileServicesUtil.account == null) {
            return Task.fromException(new ApiException(new Status(2001, "not signed in", null)));
        }
        return Task.fromResult(HuaweiMobileServicesUtil.account);
    }

    /**
     * The sign-in page. Its result Intent holds the account that signed in as the extras "id",
     * "name", "adult" and "realName".
     */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.stub.SIGN_IN");
    }
}

// Stand-in for Huawei's account sign-in (see README.md).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    /**
     * Reads what the sign-in page returned: its account becomes the signed-in one. A result
     * without an account is a cancelled sign-in.
     */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String id = data.getStringExtra("id");
        if (id == null) {
            return Task.fromException(new ApiException(new Status(2002, "sign-in cancelled", null)));
        }
        HuaweiMobileServicesUtil.account = new AuthHuaweiId(id, data.getStringExtra("name"),
                data.getBooleanExtra("adult", false), data.getBooleanExtra("realName", false));
        return Task.fromResult(HuaweiMobileServicesUtil.account);
    }
}

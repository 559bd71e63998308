package com.huawei.pay;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Keeps the signed-in account for the player and game calls that follow the login.
 */
public class SignInCenter {

    /**
     * Created with the class, so get() needs no lock and never returns null.
     */
    private static final SignInCenter INSTANCE = new SignInCenter();

    /**
     * Null until updateAuthHuaweiId is called; passing null clears it again.
     */
    private AuthHuaweiId authHuaweiId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }

    public AuthHuaweiId getAuthHuaweiId() {
        return authHuaweiId;
    }
}

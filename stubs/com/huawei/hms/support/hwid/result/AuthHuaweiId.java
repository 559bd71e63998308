// Stand-in for Huawei's account sign-in (see README.md): a signed-in account.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    public final String id;
    public final String displayName;
    public final boolean adult;
    public final boolean realName;

    public AuthHuaweiId(String id, String displayName, boolean adult, boolean realName) {
        this.id = id;
        this.displayName = displayName;
        this.adult = adult;
        this.realName = realName;
    }
}

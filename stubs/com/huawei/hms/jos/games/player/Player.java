// Stand-in for Huawei's game services (see README.md): the player of an account. It keeps no level and signs nothing.
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class Player {

    private final AuthHuaweiId account;

    public Player(AuthHuaweiId account) {
        this.account = account;
    }

    public String getDisplayName() {
        return account.displayName;
    }

    public String getPlayerId() {
        return account.id;
    }

    public int getLevel() {
        return 0;
    }

    public String getSignTs() {
        return null;
    }

    public String getPlayerSign() {
        return null;
    }
}

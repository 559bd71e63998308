// Stand-in for Huawei's game services (see README.md): a player's anti-addiction facts for one session.
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class PlayerExtraInfo {

    private final AuthHuaweiId account;
    private final int minutesPlayed;

    public PlayerExtraInfo(AuthHuaweiId account, int minutesPlayed) {
        this.account = account;
        this.minutesPlayed = minutesPlayed;
    }

    public boolean getIsRealName() {
        return account.realName;
    }

    public boolean getIsAdult() {
        return account.adult;
    }

    public String getPlayerId() {
        return account.id;
    }

    public int getPlayerDuration() {
        return minutesPlayed;
    }
}

package com.pdragon.common.managers;

import com.pdragon.common.UserApp;

/**
 * Keeps the player's anti-addiction state for the rest of the SDK.
 */
public class CertificationManager {

    private boolean isAdult;
    private boolean isRealName;
    private int playedSeconds;

    /**
     * Only stores and logs the values; the tests assert on this DBT-Certification log line.
     */
    public void setManualUnderageLimitInfo(boolean isAdult, boolean isRealName, int playedSeconds) {
        this.isAdult = isAdult;
        this.isRealName = isRealName;
        this.playedSeconds = playedSeconds;
        UserApp.LogD("DBT-Certification", "isAdult:" + isAdult + ",isRealName:" + isRealName + ",playedSeconds:" + playedSeconds);
    }
}

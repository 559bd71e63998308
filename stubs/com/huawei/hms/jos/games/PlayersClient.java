// Stand-in for Huawei's game services (see README.md): the signed-in account's player and its game sessions.
package com.huawei.hms.jos.games;

import android.os.SystemClock;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.UUID;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        AuthHuaweiId account = HuaweiMobileServicesUtil.account;
        if (account == null) {
            return Task.fromException(new ApiException(new Status(2001, "not signed in", null)));
        }
        return Task.fromResult(new Player(account));
    }

    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        Log.i(HuaweiMobileServicesUtil.TAG, "player event " + eventType + " " + eventId);
        if ("GAMEBEGIN".equals(eventType)) {
            String transactionId = UUID.randomUUID().toString();
            HuaweiMobileServicesUtil.sessions.put(transactionId, SystemClock.elapsedRealtime());
            return Task.fromResult("{\"transactionId\":\"" + transactionId + "\"}");
        }
        if ("GAMEEND".equals(eventType) && HuaweiMobileServicesUtil.sessions.remove(eventId) != null) {
            return Task.fromResult("{}");
        }
        return Task.fromException(new ApiException(new Status(2003, "unknown event or session", null)));
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Long began = HuaweiMobileServicesUtil.sessions.get(transactionId);
        AuthHuaweiId account = HuaweiMobileServicesUtil.account;
        if (began == null || account == null) {
            return Task.fromException(new ApiException(new Status(2003, "unknown session", null)));
        }
        int minutes = (int) ((SystemClock.elapsedRealtime() - began) / 60000);
        return Task.fromResult(new PlayerExtraInfo(account, minutes));
    }
}

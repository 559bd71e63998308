package com.huawei.pay;

import java.util.Map;

/**
 * The game's callback for login, payment environment and order results.
 */
public interface DBTHuaweiPayCallback {

    void onSuccess(Map<String, String> result);

    /**
     * Failures not tied to one order, such as a failed login or a bad signature.
     */
    void onFail(int code, String msg);

    /**
     * An order that the game recorded, started paying for, and that has no owned purchase.
     */
    void onFail(String orderId, int code, String msg);
}

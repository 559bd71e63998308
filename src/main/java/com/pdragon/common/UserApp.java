package com.pdragon.common;

import android.util.Log;

public class UserApp {

    /**
     * Goes straight to android.util.Log, so ShadowLog records it in tests.
     */
    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }
}

package com.huawei.pay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.huawei.pay.DBTHuaweiPayCallback;
import com.huawei.pay.DBTHuaweiPayHelper;
import com.pdragon.ad.PaySqliteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.util.Map;

/**
 * A short example game that does the host's part: its Activity hands its lifecycle and results to the
 * helper, and a user answers the pages that the helper opens. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * The host's part: each lifecycle callback and every activity result is passed to the helper
     * after super.
     */
    public static class GameActivity extends Activity {

        final DBTHuaweiPayHelper helper = new DBTHuaweiPayHelper();

        final DBTHuaweiPayCallback callback = new DBTHuaweiPayCallback() {
            @Override
            public void onSuccess(Map<String, String> result) {
                System.out.println(">>> onSuccess " + result);
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println(">>> onFail " + code + " " + msg);
            }

            @Override
            public void onFail(String orderId, int code, String msg) {
                System.out.println(">>> onFail order " + orderId + " " + code + " " + msg);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before initHWSdk; the unit tests call the two in the same order.
            DBTHuaweiPayHelper.initInApplication(getApplication());
            try {
                // A fresh key pair on each run, so only data signed with it would verify; the
                // example never pays.
                byte[] publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
                helper.initHWSdk(this, Base64.encodeToString(publicKey, Base64.NO_WRAP), callback);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            helper.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            helper.resume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            helper.pause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            helper.stop(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            helper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Test
    public void play() {
        // Prints the Android log lines next to the >>> lines.
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume, so onStart has already reached the helper.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();

        System.out.println(">>> loginHWSDK, the user cancels the sign-in page");
        game.helper.loginHWSDK(game, game.callback);
        // receiveResult goes through the Activity's onActivityResult, unlike the unit test's
        // direct call.
        answer(game, Activity.RESULT_CANCELED, new Intent());
        System.out.println(">>> loginHWSDK, the user signs in as a player");
        game.helper.loginHWSDK(game, game.callback);
        answer(game, Activity.RESULT_OK, new Intent().putExtra("id", "player-1").putExtra("name", "Ann")
                .putExtra("adult", true).putExtra("realName", true));

        System.out.println(">>> isEnvReady");
        game.helper.isEnvReady(game, game.callback);

        System.out.println(">>> order-1001 recorded, then paid for, and the user leaves the cashier unpaid");
        // Recorded first, so leaving the cashier unpaid later reports order-1001 as paid for but
        // not consumed.
        PaySqliteHelper.a(game).getWritableDatabase()
                .execSQL("INSERT INTO pay_order (order_id) VALUES (?)", new Object[]{"order-1001"});
        game.helper.createPurchaseIntentWithPrice(game, "coin100", "100 Coins", "6.00", "order-1001");
        answer(game, Activity.RESULT_CANCELED, new Intent());

        System.out.println(">>> consumePurchaseByHuaweiSDK");
        // No owned purchase has token-1001, so this consume fails.
        game.helper.consumePurchaseByHuaweiSDK(game, "token-1001");

        System.out.println(">>> the game is paused, resumed and stopped");
        // Pause and stop reach the helper through the overrides above.
        controller.pause().resume().pause().stop();
    }

    /** The user answers the page that the helper opened. */
    private static void answer(GameActivity game, int resultCode, Intent data) {
        // Throws NullPointerException if the helper opened no page.
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        System.out.println(">>> page " + page.intent.getAction() + " for request " + page.requestCode);
        shadowOf(game).receiveResult(page.intent, resultCode, data);
    }
}

package com.huawei.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.pdragon.ad.PaySqliteHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each test gets a fresh application, and initInApplication hands it to setApplication, which
 * clears the services' static state.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTHuaweiPayHelperTest {

    public static class GameActivity extends Activity {
    }

    /**
     * Static, so one key pair serves every test, although JUnit makes a new instance per test.
     */
    private static KeyPair keys;

    private final List<Map<String, String>> successes = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final DBTHuaweiPayCallback callback = new DBTHuaweiPayCallback() {
        @Override
        public void onSuccess(Map<String, String> result) {
            successes.add(result);
        }

        @Override
        public void onFail(int code, String msg) {
            failures.add(code + " " + msg);
        }

        @Override
        public void onFail(String orderId, int code, String msg) {
            failures.add(orderId + " " + code + " " + msg);
        }
    };

    private Activity activity;
    private DBTHuaweiPayHelper helper;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        DBTHuaweiPayHelper.initInApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        helper = new DBTHuaweiPayHelper();
        // The helper verifies purchase signatures with this public key; sign() uses its private
        // half.
        helper.initHWSdk(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), callback);
    }

    @Test
    public void initialiseHandsTheAppToTheServicesAndStartsThem() {
        List<String> log = hmsLog();
        assertTrue(log.contains("setApplication " + RuntimeEnvironment.getApplication()));
        assertTrue(log.contains("game client initialised"));
        assertTrue(log.contains("analytics started for " + activity));
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForANewerVersion() {
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer store version must be set before initHWSdk; the call in setUp found none and
        // showed no dialog.
        HuaweiMobileServicesUtil.storeVersion = new ApkUpgradeInfo("9.0", 900);
        helper.initHWSdk(activity, "key", callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void loginSilentlyOrThroughTheSignInPage() {
        helper.loginHWSDK(activity, callback);
        // An empty sign-in result is a failed login, reported with code -1.
        answer(3000, new Intent());
        assertEquals("[-1 支付SDK错误]", failures.toString());

        helper.loginHWSDK(activity, callback);
        answer(3000, new Intent().putExtra("id", "p1").putExtra("name", "Ann"));
        assertEquals("p1", successes.get(0).get("playerId"));
        assertEquals("Ann", successes.get(0).get("displayName"));
        assertTrue(hmsLog().contains("float window shown"));
        assertTrue(hmsLog().toString().contains("player event GAMEBEGIN"));

        // After a successful sign-in, login opens no page and reports the same player again.
        helper.loginHWSDK(activity, callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("p1", successes.get(1).get("playerId"));
    }

    @Test
    public void lifecycleCountsOnlyTheGameActivity() {
        login();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Lifecycle calls for another Activity must add nothing to the HMS log.
        ShadowLog.clear();
        helper.pause(other);
        helper.stop(other);
        assertEquals("[]", hmsLog().toString());

        helper.pause(activity);
        helper.resume(activity);
        helper.stop(activity);
        assertEquals("float window hidden", hmsLog().get(0));
        assertEquals("float window shown", hmsLog().get(1));
        assertTrue(hmsLog().get(2).startsWith("player event GAMEEND"));

        // onStart logs GAMEBEGIN and also opens the sign-in page, request 3000.
        HuaweiMobileServicesUtil.account = new AuthHuaweiId("p2", "Bob", true, true);
        helper.onStart(activity);
        assertTrue(hmsLog().get(3).startsWith("player event GAMEBEGIN"));
        assertEquals(3000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void heartbeatPassesTheMinutesPlayedAsSeconds() throws Exception {
        login();
        // 30 minutes of main-looper time; the forced heartbeat below must report them as 1800
        // seconds.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // The handler is private, so reflection reaches it, and renaming the field breaks this
        // test.
        Field handler = DBTHuaweiPayHelper.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(helper)).sendMessage(new Message());
        ShadowLooper.idleMainLooper();

        List<String> certification = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-Certification")) {
            certification.add(item.msg);
        }
        // false and true follow the account that login() sets.
        assertEquals("[isAdult:false,isRealName:true,playedSeconds:1800]", certification.toString());
    }

    @Test
    public void envReadyWhenSignedInElseOpensTheSignInPage() {
        helper.isEnvReady(activity, callback);
        // With no account, isEnvReady opens page 4001 and reports nothing yet.
        assertEquals(4001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(successes.isEmpty());

        HuaweiMobileServicesUtil.account = new AuthHuaweiId("p1", "Ann", false, true);
        helper.isEnvReady(activity, callback);
        // A ready environment gives an empty result map.
        assertEquals("[{}]", successes.toString());
    }

    @Test
    public void paidPurchaseIsDeliveredOnlyWithAValidSignature() throws Exception {
        login();
        String purchase = purchase("order-1", "coin", "t1");
        helper.createPurchaseIntentWithPrice(activity, "coin", "Coins", "6.00", "order-1");
        // returnCode 0, purchase data and a matching signature make a paid purchase.
        answer(DBTHuaweiPayHelper.REQ_CODE_GO_PAY, new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", purchase)
                .putExtra("inAppDataSignature", sign(purchase)));
        // Index 1, because index 0 is the login's success.
        Map<String, String> paid = successes.get(1);
        assertEquals("order-1", paid.get("dbtOrderNo"));
        assertEquals("hw-order-1", paid.get("platOrderNo"));
        assertEquals(purchase, paid.get("receipt"));
        assertEquals("t1", paid.get("token"));
        assertEquals("coin", paid.get("productId"));
        assertEquals("Coins", paid.get("productName"));
        // price 600 in the purchase data arrives as "6": divided by 100, with no decimals.
        assertEquals("6", paid.get("price"));
        assertEquals("CNY", paid.get("currency"));

        helper.createPurchaseIntentWithPrice(activity, "coin", "Coins", "6.00", "order-2");
        String tampered = purchase("order-2", "coin", "t2");
        // order-1's signature over order-2's data, so verification fails and nothing is delivered.
        answer(DBTHuaweiPayHelper.REQ_CODE_GO_PAY, new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", tampered)
                .putExtra("inAppDataSignature", sign(purchase)));
        assertEquals("[-1 验签失败]", failures.toString());
        assertEquals(2, successes.size());
    }

    @Test
    public void purchaseSignsInFirstOrDeliversWhatIsAlreadyOwned() throws Exception {
        // Signed out, so the purchase first opens sign-in page 4001 and the cashier only after
        // that succeeds.
        helper.createPurchaseIntentWithPrice(activity, "coin", "Coins", "6.00", "order-1");
        HuaweiMobileServicesUtil.account = new AuthHuaweiId("p1", "Ann", false, true);
        answer(4001, new Intent().putExtra("returnCode", 0));
        Intent cashier = answer(DBTHuaweiPayHelper.REQ_CODE_GO_PAY, new Intent());
        assertEquals("coin", new JSONObject(cashier.getStringExtra("paymentData")).getString("productId"));

        // An owned, unconsumed coin blocks a new purchase, so the helper delivers order-0 and
        // opens no cashier.
        own("order-0", "coin", "t0");
        helper.createPurchaseIntentWithPrice(activity, "coin", "Coins", "6.00", "order-1");
        assertEquals("order-0", successes.get(0).get("dbtOrderNo"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ownedPurchasesOnEveryPageAreDeliveredAndOnlyUnpaidOrdersFail() throws Exception {
        // Three owned purchases span two pages at the stub's page size of 2.
        own("o1", "coin", "t1");
        own("o2", "coin", "t2");
        own("o3", "gem", "t3");
        record("o1");
        record("o9");
        login();
        // The login's success plus all three owned purchases.
        assertEquals(4, successes.size());
        assertEquals("o3", successes.get(3).get("dbtOrderNo"));
        // o1 is owned, so it does not fail; only o9, recorded and never owned, does.
        assertEquals("[o9 -1 发起支付，但未消耗]", failures.toString());
    }

    @Test
    public void failedPurchaseQueryIsRetriedASecondLater() {
        record("o9");
        // A cancelled result while signed out: the owned-purchase query fails, so nothing is
        // reported yet.
        helper.onActivityResult(activity, DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_CANCELED, new Intent());
        assertTrue(failures.isEmpty());

        HuaweiMobileServicesUtil.account = new AuthHuaweiId("p1", "Ann", false, true);
        // The query runs again a second later, now signed in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[o9 -1 发起支付，但未消耗]", failures.toString());
    }

    @Test
    public void consumedPurchaseIsNotDeliveredAgain() throws Exception {
        own("o1", "coin", "t1");
        login();
        assertEquals(2, successes.size());

        // Consuming t1 removes it from the owned list, so the next login delivers only its own
        // success.
        helper.consumePurchaseByHuaweiSDK(activity, "t1");
        helper.loginHWSDK(activity, callback);
        assertEquals(3, successes.size());
        // The login's own result carries no dbtOrderNo.
        assertNull(successes.get(2).get("dbtOrderNo"));
    }

    private void login() {
        HuaweiMobileServicesUtil.account = new AuthHuaweiId("p1", "Ann", false, true);
        helper.loginHWSDK(activity, callback);
    }

    /** Answers the page the helper opened, as its user would. */
    private Intent answer(int requestCode, Intent data) {
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(page);
        assertEquals(requestCode, page.requestCode);
        // Calls the helper directly rather than through the Activity, and returns the page's
        // intent for checks.
        helper.onActivityResult(activity, requestCode, Activity.RESULT_OK, data);
        return page.intent;
    }

    /**
     * developerPayload is the game's order and orderId is the store's, with prefix hw-; price 600
     * is reported as 6.
     */
    private static String purchase(String orderId, String productId, String token) throws Exception {
        return new JSONObject().put("developerPayload", orderId).put("orderId", "hw-" + orderId)
                .put("productId", productId).put("productName", "Coins").put("price", 600)
                .put("currency", "CNY").put("purchaseToken", token).toString();
    }

    /**
     * Signs the way doCheck verifies: SHA256WithRSA over the UTF-8 bytes, Base64 without line
     * breaks.
     */
    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * An owned purchase that is signed and not yet consumed, as if bought earlier.
     */
    private static void own(String orderId, String productId, String token) throws Exception {
        String data = purchase(orderId, productId, token);
        HuaweiMobileServicesUtil.ownedPurchases.add(new String[]{data, sign(data)});
    }

    /**
     * Records a pay order the way the game does before it starts paying.
     */
    private void record(String orderId) {
        PaySqliteHelper.a(activity).getWritableDatabase()
                .execSQL("INSERT INTO pay_order (order_id) VALUES (?)", new Object[]{orderId});
    }

    /**
     * The messages logged under the services' tag, in the order they were logged.
     */
    private static List<String> hmsLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HuaweiMobileServicesUtil.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

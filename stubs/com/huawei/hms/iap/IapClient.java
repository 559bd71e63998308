// Stand-in for Huawei's in-app purchases (see README.md). It takes no money: the cashier is a page that
// the user answers through onActivityResult with the extras "returnCode", "inAppPurchaseData" and
// "inAppDataSignature", and an owned purchase exists only where a test's own call adds one to
// HuaweiMobileServicesUtil.ownedPurchases.
package com.huawei.hms.iap;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IapClient {

    private static final int PAGE_SIZE = 2;
    private static final int CANCELLED = 60000;
    private static final int NOT_SIGNED_IN = 60050;
    private static final int ALREADY_OWNED = 60051;
    private static final int NOT_OWNED = 60052;

    public Task<IsEnvReadyResult> isEnvReady() {
        if (HuaweiMobileServicesUtil.account == null) {
            return Task.fromException(notSignedIn());
        }
        return Task.fromResult(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        if (HuaweiMobileServicesUtil.account == null) {
            return Task.fromException(notSignedIn());
        }
        for (String[] purchase : HuaweiMobileServicesUtil.ownedPurchases) {
            if (req.getProductId().equals(field(purchase[0], "productId"))) {
                return Task.fromException(new IapApiException(new Status(ALREADY_OWNED, "product already owned", null)));
            }
        }
        String paymentData = req.toJson();
        Intent cashier = new Intent("com.huawei.hms.stub.CASHIER").putExtra("paymentData", paymentData);
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", cashier), paymentData, null));
    }

    /**
     * Reads the cashier's result. One without a returnCode is a cancelled, unpaid one.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", CANCELLED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    /**
     * The account's owned, unconsumed purchases, PAGE_SIZE at a time. The continuation token is
     * the index of the next page's first purchase.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (HuaweiMobileServicesUtil.account == null) {
            return Task.fromException(notSignedIn());
        }
        List<String[]> owned = HuaweiMobileServicesUtil.ownedPurchases;
        int start = TextUtils.isEmpty(req.getContinuationToken()) ? 0 : Integer.parseInt(req.getContinuationToken());
        int end = Math.min(start + PAGE_SIZE, owned.size());
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.subList(start, end)) {
            items.add(field(purchase[0], "productId"));
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        return Task.fromResult(new OwnedPurchasesResult(items, data, signatures, end < owned.size() ? String.valueOf(end) : null));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (Iterator<String[]> iterator = HuaweiMobileServicesUtil.ownedPurchases.iterator(); iterator.hasNext(); ) {
            if (req.getPurchaseToken().equals(field(iterator.next()[0], "purchaseToken"))) {
                iterator.remove();
                return Task.fromResult(new ConsumeOwnedPurchaseResult(0));
            }
        }
        return Task.fromException(new IapApiException(new Status(NOT_OWNED, "no owned purchase with this token", null)));
    }

    private static IapApiException notSignedIn() {
        return new IapApiException(new Status(NOT_SIGNED_IN, "not signed in", new HuaweiIdAuthService().getSignInIntent()));
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).getString(name);
        } catch (JSONException e) {
            return null;
        }
    }
}

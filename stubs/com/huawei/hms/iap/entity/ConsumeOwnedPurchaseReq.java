// Stand-in for Huawei's in-app purchases (see README.md).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {

    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in signs no consume result, so it has no use for a challenge. */
    public void setDeveloperChallenge(String developerChallenge) {
    }
}

// Stand-in for Huawei's in-app purchases (see README.md).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private String continuationToken;

    /** The stand-in sells consumables alone, so every query is for them. */
    public void setPriceType(int priceType) {
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}

// Stand-in for Huawei's in-app purchases (see README.md): an order, kept as the payment data the cashier shows.
package com.huawei.hms.iap.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PurchaseIntentWithPriceReq {

    private final Map<String, Object> fields = new HashMap<>();

    public void setCurrency(String currency) {
        fields.put("currency", currency);
    }

    public void setDeveloperPayload(String developerPayload) {
        fields.put("developerPayload", developerPayload);
    }

    public void setPriceType(int priceType) {
        fields.put("priceType", priceType);
    }

    public void setSdkChannel(String sdkChannel) {
        fields.put("sdkChannel", sdkChannel);
    }

    public void setProductName(String productName) {
        fields.put("productName", productName);
    }

    public void setAmount(String amount) {
        fields.put("amount", amount);
    }

    public void setProductId(String productId) {
        fields.put("productId", productId);
    }

    public void setServiceCatalog(String serviceCatalog) {
        fields.put("serviceCatalog", serviceCatalog);
    }

    public void setCountry(String country) {
        fields.put("country", country);
    }

    public String getProductId() {
        return (String) fields.get("productId");
    }

    public String toJson() {
        return new JSONObject(fields).toString();
    }
}

/*
 * Parses the signed purchase JSON once and keeps the exact string and signature, since the
 * signature covers those bytes. Only invalid JSON throws.
 */
package com.calvotor.DragonCoins.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned or just bought item, as the store's signed purchase data describes it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString gives "" when a field is absent, so a purchase without productId or
        // purchaseToken has empty strings, never null.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}

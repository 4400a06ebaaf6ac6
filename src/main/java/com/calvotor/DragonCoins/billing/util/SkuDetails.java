/*
 * Keeps the product's JSON and reads each field from it on request.
 */
package com.calvotor.DragonCoins.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {
    private final String mJson;
    private final JSONObject mDetails;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mDetails = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        // An absent field reads as "", so details without productId are stored in Inventory under
        // the key "".
        return mDetails.optString("productId");
    }

    public String getPrice() {
        return mDetails.optString("price");
    }

    public String getTitle() {
        return mDetails.optString("title");
    }

    public String getDescription() {
        return mDetails.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}

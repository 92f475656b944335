/*
 * Parses the purchase JSON once, in the constructor. A missing productId throws JSONException,
 * while a missing developerPayload becomes an empty string through optString.
 */
package com.ralmerex.imagerecovery.utils.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
    private String sku;
    private String developerPayload;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

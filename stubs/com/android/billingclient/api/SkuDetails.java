/*
 * Stand-in for Play Billing's com.android.billingclient.api.SkuDetails (the served billing library
 * lacks the API the code calls). Built, as in Play Billing 3, from the product's JSON
 * ("productId"); the billing stand-in itself never offers one.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}

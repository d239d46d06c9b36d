package com.syreno.hideme.bill;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service describes it in JSON. */
public class Purchase {

    private final String mItemType;
    private final String mSku;
    private final long mPurchaseTime;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject purchase = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mSku = purchase.getString("productId");
        mPurchaseTime = purchase.getLong("purchaseTime");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}

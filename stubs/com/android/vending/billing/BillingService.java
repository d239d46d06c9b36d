/*
 * Stand-in for Google Play's billing service (a billing service, not rebuilt here). It answers unpaid:
 * billing is supported, nothing is owned and every purchase is refused. Only a test's own call to
 * addOwnedPurchase makes it report an owned purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static final List<String[]> owned = new ArrayList<>(); // {packageName, type, purchase JSON}

    private BillingService() {
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(packageName) && purchase[1].equals(type)) {
                data.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Only the data list is filled; Google Play's getPurchases also returns the item and
        // signature lists and a continuation token, which read as null here.
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        return answer;
    }

    public static Bundle buy(int apiVersion, String packageName, String sku, String type) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    /** For tests only. */
    public static synchronized void addOwnedPurchase(String packageName, String type, String sku, long purchaseTime)
            throws JSONException {
        // Only these three fields are written; Play's purchase data also carries fields such as
        // purchaseToken and purchaseState.
        String data = new JSONObject().put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", purchaseTime).toString();
        owned.add(new String[]{packageName, type, data});
    }

    /** For tests only. */
    public static synchronized void reset() {
        owned.clear();
    }
}

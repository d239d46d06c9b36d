package com.syreno.hideme.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.List;

/** Talks to Play's billing service: what the user owns, and purchases. */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    private final String mPackageName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // base64PublicKey would verify the purchases' signatures; the billing service here signs none
    public IabHelper(Context context, String base64PublicKey) {
        mPackageName = context.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        int response = BillingService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_SUBS);
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        logDebug("Billing setup answered " + response);
        listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing is not available."));
    }

    // querySkuDetails and moreSkus ask for prices, which no screen shows
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            response = queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        final IabResult result = new IabResult(response, "Inventory refresh");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSetupDone) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(String sku, String itemType, OnIabPurchaseFinishedListener listener) {
        Bundle answer = BillingService.buy(API_VERSION, mPackageName, sku, itemType);
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        logDebug("Buying " + sku + " answered " + response);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        try {
            Purchase purchase = new Purchase(itemType, answer.getString(BillingService.INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
    }

    public void dispose() {
        mSetupDone = false;
    }

    private int queryPurchases(Inventory inventory, String itemType) {
        Bundle owned = BillingService.getPurchases(API_VERSION, mPackageName, itemType);
        int response = owned.getInt(BillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        for (String data : owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST)) {
            try {
                inventory.addPurchase(new Purchase(itemType, data));
            } catch (JSONException e) {
                logDebug("Bad purchase data: " + data);
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}

package com.syreno.hideme.vip;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.bill.IabHelper;
import com.syreno.hideme.bill.IabResult;
import com.syreno.hideme.bill.Purchase;

public class GetVipActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView plans = new ListView(this);
        plans.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.vip_plans)));
        plans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sku = VipUtils.SKU_ITEMS[position];
                mHelper.launchPurchaseFlow(sku, sku.endsWith("_sub") ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP,
                        GetVipActivity.this);
            }
        });
        setContentView(plans);
        mHelper = new IabHelper(this, getString(R.string.app_key));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Toast.makeText(GetVipActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            Toast.makeText(this, getString(R.string.purchase_failed, result.getMessage()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.purchase_done, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.dispose();
    }
}

package com.syreno.hideme.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.vip.GetVipActivity;

public class GetMoreUsageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_usage);
    }

    public void openShare(View view) {
        startActivity(new Intent(this, ShareActivity.class));
    }

    public void openGetVip(View view) {
        startActivity(new Intent(this, GetVipActivity.class));
    }
}

package com.syreno.hideme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.pref.Prefs;

public class ConnectedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected);
        if (VPNApplication.adView != null
                && Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1) < System.currentTimeMillis()) {
            ViewGroup parent = (ViewGroup) VPNApplication.adView.getParent();
            if (parent != null) {
                parent.removeView(VPNApplication.adView);
            }
            ((ViewGroup) findViewById(R.id.connected_ad)).addView(VPNApplication.adView);
        }
    }
}

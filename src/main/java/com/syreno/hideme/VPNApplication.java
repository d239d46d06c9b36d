package com.syreno.hideme;

import android.app.Application;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mdu.fastvpn.unlimited.R;
import com.syreno.hideme.pref.Prefs;

public class VPNApplication extends Application {

    // the native ad that MainActivity loads for the connected page
    public static RelativeLayout adView;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}

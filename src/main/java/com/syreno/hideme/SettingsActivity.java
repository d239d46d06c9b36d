package com.syreno.hideme;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mdu.fastvpn.unlimited.R;

/** Writes the default SharedPreferences, which Prefs reads. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}

package com.syreno.hideme.utils;

import android.content.res.Resources;

import com.mdu.fastvpn.unlimited.R;

public class ShareUtils {

    // the drawable that the app ships for a package, named ic_app_<package with '_' for '.'>
    public static String getIconByPackageName(Resources res, String packageName) {
        String name = "ic_app_" + packageName.replace('.', '_');
        String appPackage = res.getResourcePackageName(R.drawable.ic_app_default);
        return res.getIdentifier(name, "drawable", appPackage) != 0 ? name : "ic_app_default";
    }
}

package com.syreno.hideme.appsheet;

import android.graphics.drawable.Drawable;

/** A cell of the app sheet; the "add" action has no package. */
public class AppSheetAction {

    public final String label;
    public final Drawable icon;
    public final String packageName;
    public final boolean isInstalled;

    public AppSheetAction(String label, Drawable icon, String packageName, boolean isInstalled) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
    }
}

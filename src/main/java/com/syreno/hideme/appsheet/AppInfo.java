package com.syreno.hideme.appsheet;

import android.graphics.drawable.Drawable;

/** An app in the chooser dialog; isShowed is its check. */
public class AppInfo {

    public final String name;
    public final String packageName;
    public final boolean isInstalled;
    public final Drawable icon;
    public final int iconRes;
    public boolean isShowed;

    private AppInfo(Builder builder) {
        name = builder.name;
        packageName = builder.packageName;
        isShowed = builder.isShowed;
        isInstalled = builder.isInstalled;
        icon = builder.icon;
        iconRes = builder.iconRes;
    }

    public static class Builder {

        private final String name;
        private final String packageName;
        private final boolean isShowed;
        private final boolean isInstalled;
        private Drawable icon;
        private int iconRes;

        public Builder(String name, String packageName, boolean isShowed, boolean isInstalled) {
            this.name = name;
            this.packageName = packageName;
            this.isShowed = isShowed;
            this.isInstalled = isInstalled;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}

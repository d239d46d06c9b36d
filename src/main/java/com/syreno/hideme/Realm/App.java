package com.syreno.hideme.Realm;

public class App {

    public String name;
    public String packageName;
    public boolean isInstalled;
    public String iconResource;

    public App(String name, String packageName, boolean isInstalled, String iconResource) {
        this.name = name;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
        this.iconResource = iconResource;
    }
}

package com.syreno.hideme.Realm;

public class App {

    private String name;
    private String packageName;
    private boolean isInstalled;
    private String iconResource;

    public App(String name, String packageName, boolean isInstalled, String iconResource) {
        this.name = name;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
        this.iconResource = iconResource;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public boolean realmGet$isInstalled() {
        return isInstalled;
    }

    public String realmGet$iconResource() {
        return iconResource;
    }
}

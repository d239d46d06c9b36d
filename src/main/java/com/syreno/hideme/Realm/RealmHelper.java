package com.syreno.hideme.Realm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syreno.hideme.pref.Prefs;
import com.syreno.hideme.vpn.model.Server;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the servers and the apps of the app sheet across starts, as JSON in the app's preferences
 * (the Realm database itself needs native code and a bytecode transformer).
 */
public class RealmHelper {

    private static final String FREE_SERVERS = "REALM_FREE_SERVERS";
    private static final String PAID_SERVERS = "REALM_PAID_SERVERS";
    private static final String APPS = "REALM_APPS";
    private static final Type SERVER_LIST = new TypeToken<List<Server>>() {
    }.getType();
    private static final Type APP_LIST = new TypeToken<List<App>>() {
    }.getType();
    private static final Gson gson = new Gson();

    public static void clearServers() {
        Prefs.instance().putString(FREE_SERVERS, "[]");
        Prefs.instance().putString(PAID_SERVERS, "[]");
    }

    public static void createServer(int id, String countryCode, String countryName, String cityName, int load, boolean isPaid) {
        List<Server> servers = getServers(isPaid);
        servers.add(new Server(id, countryCode, countryName, cityName, load));
        Prefs.instance().putString(isPaid ? PAID_SERVERS : FREE_SERVERS, gson.toJson(servers));
    }

    public static List<Server> getServers(boolean isPaid) {
        return gson.fromJson(Prefs.instance().getString(isPaid ? PAID_SERVERS : FREE_SERVERS, "[]"), SERVER_LIST);
    }

    public static void clearApps() {
        Prefs.instance().putString(APPS, "[]");
    }

    public static void createApp(String name, String packageName, boolean isInstalled, String iconResource) {
        List<App> apps = getApps();
        apps.add(new App(name, packageName, isInstalled, iconResource));
        Prefs.instance().putString(APPS, gson.toJson(apps));
    }

    public static List<App> getApps() {
        return gson.fromJson(Prefs.instance().getString(APPS, "[]"), APP_LIST);
    }

    public static List<App> getAppsByPackageName(String packageName) {
        List<App> apps = new ArrayList<>();
        for (App app : getApps()) {
            if (app.packageName.equals(packageName)) {
                apps.add(app);
            }
        }
        return apps;
    }
}

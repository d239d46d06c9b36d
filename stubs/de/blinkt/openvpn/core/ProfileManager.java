/* Stand-in for the OpenVPN for Android library (not served): the saved profiles, kept in the app's files. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ProfileManager {

    private static final String TAG = "OpenVPN";
    private static final String PREFS_NAME = "VPNList";
    private static final String PROFILE_LIST = "vpnlist";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";

    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadProfiles(context);
        }
        return instance;
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LAST_CONNECTED_PROFILE, profile.mUuid).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(LAST_CONNECTED_PROFILE).apply();
    }

    /**
     * This stub has no way to remove or list profiles, unlike the library's ProfileManager, which
     * offers removeProfile and getProfiles.
     */
    public void addProfile(VpnProfile profile) {
        profiles.put(profile.mUuid, profile);
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(profile.mUuid + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            Log.e(TAG, "Could not save the profile " + profile.mName, e);
        }
    }

    public void saveProfileList(Context context) {
        listPrefs(context).edit().putStringSet(PROFILE_LIST, new HashSet<>(profiles.keySet())).apply();
    }

    private void loadProfiles(Context context) {
        for (String uuid : listPrefs(context).getStringSet(PROFILE_LIST, new HashSet<String>())) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                addProfile((VpnProfile) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "Could not load the profile " + uuid, e);
            }
        }
    }

    private static SharedPreferences listPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

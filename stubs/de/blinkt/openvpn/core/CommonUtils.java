/* Stand-in for the OpenVPN for Android library (not served): helpers for importing a profile. */
package de.blinkt.openvpn.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CommonUtils {

    public static String embedFile(String data) {
        return embedFile(data, false);
    }

    // inline data stays; a file name becomes the file's content, inline (base64 for binary files)
    public static String embedFile(String data, boolean base64) {
        if (data == null || data.startsWith(VpnProfile.INLINE_TAG)) {
            return data;
        }
        try {
            byte[] content = Files.readAllBytes(new File(data).toPath());
            return VpnProfile.INLINE_TAG + (base64 ? Base64.encodeToString(content, Base64.NO_WRAP) : new String(content));
        } catch (IOException e) {
            Log.e("OpenVPN", "Could not read " + data, e);
            return null;
        }
    }

    public static void setUniqueProfileName(Context context, ProfileManager profileManager, VpnProfile profile) {
        String name = profile.mName;
        for (int i = 1; profileManager.getProfileByName(name) != null; i++) {
            name = profile.mName + " (" + i + ")";
        }
        profile.mName = name;
    }

    public static void showDialog(Context context, String title, String message, int iconRes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

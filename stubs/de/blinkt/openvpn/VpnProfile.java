/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served): a profile as ConfigParser
 * reads it from a config, kept by ProfileManager.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {

    // marks data that stands in the profile itself instead of a file name
    public static final String INLINE_TAG = "[[INLINE]]";

    public final String mUuid = UUID.randomUUID().toString();
    public String mName;
    public String mServerName;
    public String mServerPort;
    public boolean mUsePassword;
    public String mUsername;
    public String mPassword;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;

    public VpnProfile(String name) {
        mName = name;
    }

    /**
     * Checks only for a CA or PKCS12 file and for empty credentials when a password is used; the
     * real check covers many more settings.
     */
    public int checkProfile(Context context) {
        if (mCaFilename == null && mPKCS12Filename == null) {
            return R.string.no_ca_cert_selected;
        }
        if (mUsePassword && (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword))) {
            return R.string.error_empty_username;
        }
        return R.string.no_error_found;
    }
}

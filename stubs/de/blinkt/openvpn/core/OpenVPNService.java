/*
 * Stand-in for the OpenVPN for Android library (not served): the service that MainActivity binds. The tunnel
 * is a device, not rebuilt here: the process has one connection, made by VPNLaunchHelper.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {

    // the bytes that the current connection exchanged
    public static volatile long totalTraffic;

    static volatile OpenVPNManagement management;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public OpenVPNManagement getManagement() {
        return management;
    }
}

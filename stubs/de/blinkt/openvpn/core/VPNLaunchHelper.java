/*
 * Stand-in for the OpenVPN for Android library (not served). The tunnel is a device, so the connection is plain:
 * it reaches the profile's remote over TCP, sends the profile's user and password, and reports through VpnStatus
 * what came of it. OpenVPNService's management closes it.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VPNLaunchHelper {

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    /**
     * The whole connection runs on the calling thread, which blocks for up to the connect timeout
     * and then for the server's answer without limit, and every state is reported on that thread;
     * the real helper only starts OpenVPNService and returns.
     */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        if (OpenVPNService.management != null) {
            OpenVPNService.management.stopVPN(true);
        }
        final Socket socket = new Socket();
        OpenVPNService.totalTraffic = 0;
        OpenVPNService.management = new OpenVPNManagement() {
            @Override
            public void stopVPN(boolean replaceConnection) {
                close(socket);
                VpnStatus.updateStateString("DISCONNECTED", "", R.string.state_disconnected, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        };
        VpnStatus.updateStateString("CONNECTING", "", R.string.state_connecting, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        try {
            socket.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), CONNECT_TIMEOUT_MILLIS);
            VpnStatus.updateStateString("AUTH", "", R.string.state_auth, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            byte[] credentials = (profile.mUsername + "\n" + profile.mPassword + "\n").getBytes(StandardCharsets.UTF_8);
            socket.getOutputStream().write(credentials);
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            OpenVPNService.totalTraffic = credentials.length + (answer == null ? 0 : answer.length() + 1);
            if ("AUTH_OK".equals(answer)) {
                ProfileManager.setConnectedVpnProfile(context, profile);
                VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            } else {
                close(socket);
                VpnStatus.updateStateString("AUTH_FAILED", String.valueOf(answer), R.string.state_auth_failed, VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED);
            }
        } catch (IOException | NumberFormatException e) {
            close(socket);
            VpnStatus.updateStateString("NOPROCESS", String.valueOf(e.getMessage()), R.string.state_noprocess, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        OpenVPNService.management = null;
    }
}

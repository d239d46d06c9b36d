/* Stand-in for the OpenVPN for Android library (not served): control of the running connection. */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {

    void stopVPN(boolean replaceConnection);
}

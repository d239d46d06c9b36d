/* Stand-in for the OpenVPN for Android library (not served): where the downloaded config is kept. */
package de.blinkt.openvpn.core;

public class CustomerConfig {

    public static final String Config_File_Name = "client.ovpn";
}

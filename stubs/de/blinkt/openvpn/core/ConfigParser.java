/* Stand-in for the OpenVPN for Android library (not served): reads an OpenVPN config into a VpnProfile. */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    // directive -> its words, the directive first; an inline block <name>..</name> gives {name, INLINE_TAG + data}
    private final Map<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Splits on whitespace alone; the real parser also honours quoted arguments and
            // backslash escapes.
            List<String> args = Arrays.asList(line.split("\\s+"));
            if (line.startsWith("<") && line.endsWith(">")) {
                String name = line.substring(1, line.length() - 1);
                StringBuilder data = new StringBuilder();
                for (String inline = br.readLine(); inline == null || !inline.trim().equals("</" + name + ">"); inline = br.readLine()) {
                    if (inline == null) {
                        throw new ConfigParseError("No closing tag </" + name + "> found");
                    }
                    data.append(inline).append('\n');
                }
                args = Arrays.asList(name, VpnProfile.INLINE_TAG + data);
            }
            // A repeated directive keeps only its last line, so of several remote lines only the
            // last is used, where the real parser keeps each as a connection.
            options.put(args.get(0), args);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.size() < 2) {
            throw new ConfigParseError("No remote server in the config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(1);
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : "1194";
        profile.mUsePassword = options.containsKey("auth-user-pass");
        profile.mCaFilename = argument("ca");
        profile.mClientCertFilename = argument("cert");
        profile.mClientKeyFilename = argument("key");
        profile.mTLSAuthFilename = argument("tls-auth");
        profile.mPKCS12Filename = argument("pkcs12");
        return profile;
    }

    private String argument(String directive) {
        List<String> args = options.get(directive);
        return args == null || args.size() < 2 ? null : args.get(1);
    }
}

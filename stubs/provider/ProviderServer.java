/*
 * Stand-in for the VPN provider's API and its VPN endpoints (the provider's own servers), all on this machine,
 * computed from a data file of servers (stubs/provider/servers.csv).
 * HTTPS on port 443 of the loopback address for api.vpn-provider.example: the JVM resolves that name through
 * stubs/hosts and trusts target/provider.p12, which is also its default key store, the one this server serves with.
 *   GET /api/v2/servers                the server list as JSON: {"freeServers": [...], "paidServers": [...]}
 *   GET /api/v2/vpnc.php?desiredid=N   VPNUser:<user>#VPNPassword:<password>#VPNConfig:<lines joined by <br>>,
 *                                      the credentials new for each request; VPNError:<reason> for an unknown id
 * Each server's VPN endpoint is a TCP port: it reads a user line and a password line, answers AUTH_OK when
 * they were issued for its server (then holds the connection until the client closes it), else AUTH_FAILED.
 * A server whose port another server named first has no endpoint of its own, so its credentials are refused.
 */
package provider;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class ProviderServer {

    private final List<String[]> servers = new ArrayList<>(); // the data file's columns
    private final Map<String, String> issued = new ConcurrentHashMap<>(); // "server id user" -> password
    private final List<ServerSocket> endpoints = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer api;
    private final String caCertificate;

    public ProviderServer(File dataFile) throws Exception {
        for (String line : Files.readAllLines(dataFile.toPath())) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                servers.add(line.split(","));
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        caCertificate = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keyStore.getCertificate("provider").getEncoded())
                + "\n-----END CERTIFICATE-----";

        api = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        api.createContext("/api/v2/servers", exchange -> answer(exchange, serverList()));
        api.createContext("/api/v2/vpnc.php", exchange -> answer(exchange, vpnConfig(exchange.getRequestURI().getQuery())));
        api.start();
        Set<String> ports = new HashSet<>();
        for (String[] server : servers) {
            if (ports.add(server[7])) { // a port is the endpoint of the first server that names it
                ServerSocket endpoint = new ServerSocket(Integer.parseInt(server[7]), 50, InetAddress.getLoopbackAddress());
                endpoints.add(endpoint);
                new Thread(() -> accept(endpoint, server[0])).start();
            }
        }
    }

    public void stop() throws IOException {
        api.stop(0);
        for (ServerSocket endpoint : endpoints) {
            endpoint.close();
        }
    }

    private String serverList() {
        Map<String, List<Map<String, Object>>> answer = new LinkedHashMap<>();
        answer.put("freeServers", new ArrayList<>());
        answer.put("paidServers", new ArrayList<>());
        for (String[] server : servers) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", Integer.parseInt(server[0]));
            json.put("countryCode", server[1]);
            json.put("countryName", server[2]);
            json.put("cityName", server[3]);
            json.put("load", Integer.parseInt(server[4]));
            answer.get(Boolean.parseBoolean(server[5]) ? "paidServers" : "freeServers").add(json);
        }
        return new Gson().toJson(answer);
    }

    private String vpnConfig(String query) {
        String id = query == null ? "" : query.replaceFirst("^desiredid=", "");
        for (String[] server : servers) {
            if (server[0].equals(id)) {
                String user = "user" + Long.toHexString(random.nextLong());
                String password = Long.toHexString(random.nextLong());
                issued.put(server[0] + " " + user, password);
                String config = String.join("\n", "client", "dev tun", "proto tcp", "remote " + server[6] + " " + server[7],
                        "auth-user-pass", "<ca>", caCertificate, "</ca>");
                return "VPNUser:" + user + "#VPNPassword:" + password + "#VPNConfig:" + config.replace("\n", "<br>");
            }
        }
        return "VPNError:no server has the id '" + id + "'";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void accept(ServerSocket endpoint, String serverId) {
        try {
            while (true) {
                Socket client = endpoint.accept();
                new Thread(() -> authenticate(client, serverId)).start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void authenticate(Socket client, String serverId) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String user = in.readLine();
            String password = in.readLine();
            boolean issuedHere = password != null && password.equals(issued.get(serverId + " " + user));
            socket.getOutputStream().write((issuedHere ? "AUTH_OK\n" : "AUTH_FAILED\n").getBytes(StandardCharsets.UTF_8));
            while (issuedHere && in.read() != -1) {
                // the tunnel holds until the client closes it
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }
}

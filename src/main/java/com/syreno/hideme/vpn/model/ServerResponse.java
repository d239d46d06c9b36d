/*
 * Gson target for the server list: free servers and paid servers.
 */
package com.syreno.hideme.vpn.model;

import java.util.List;

public class ServerResponse {

    public List<Server> freeServers;
    public List<Server> paidServers;
}

/*
 * Plain data holder for one server: its id, country code and name, city and load, all public
 * fields filled in by the constructor.
 */
package com.syreno.hideme.vpn.model;

public class Server {

    public int id;
    public String countryCode;
    public String countryName;
    public String cityName;
    public int load;

    public Server(int id, String countryCode, String countryName, String cityName, int load) {
        this.id = id;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.cityName = cityName;
        this.load = load;
    }
}

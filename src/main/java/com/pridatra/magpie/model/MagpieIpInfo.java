package com.pridatra.magpie.model;

/**
 * The IP-info service's answer, with its field names; stored as received under "user_ip_info".
 */
public class MagpieIpInfo {
    public String status;
    public String country;
    /**
     * Copied into MagpieUpdateEvent.region.
     */
    public String regionName;
    public String city;
    public String query;
}

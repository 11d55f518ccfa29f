package com.quavatro.ingkee.location.model;

/**
 * One fix as LocationManager hands it on. A new instance is the placeholder for "no fix": its
 * coordinates are "200" (no valid latitude or longitude) and its texts empty.
 */
public class LocationInfo {

    public long time;

    public String latitude = "200";

    public String longitude = "200";

    public String region = "";

    public String address = "";

    public String province = "";

    public String city = "";

    public String district = "";

    public String street = "";

    public String cityCode = "";

    public String country = "";

    public String countryCode = "";

    public String adCode = "";
}

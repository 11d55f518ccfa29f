// Stand-in for the AMap location SDK (com.amap.api:location): one fix, or an error code (0 = a fix).
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike AMap's class, which has setters such as setCity, these fields are set only from within
 * this package.
 */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String address = "";
    String cityCode = "";
    String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}

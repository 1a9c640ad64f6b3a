// Stand-in written for this app: a Baidu location result; the stand-in client only ever reports failures.
package com.baidu.location;

public class BDLocation {
    /** Fixes: by GPS, by the network, and offline. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    /** The location server could not work out a position. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final String locTypeDescription;
    private String province;
    private String city;
    private String street;
    private double latitude;
    private double longitude;

    BDLocation(int locType, String locTypeDescription) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", " + locTypeDescription + "}";
    }
}

/* Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation): a place or a failure. */
package com.baidu.location;

public class BDLocation {

    /** Result code of a network location that succeeded. */
    public static final int TypeNetWorkLocation = 161;
    /** Result code of a failed location. */
    public static final int TypeServerError = 167;

    private final String province;
    private final String city;

    BDLocation(String place) {
        String[] parts = place == null || place.isEmpty() ? new String[0] : place.split(",");
        province = parts.length > 0 ? parts[0] : null;
        city = parts.length > 1 ? parts[1] : province;
    }

    public int getLocType() {
        return province != null ? TypeNetWorkLocation : TypeServerError;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}

/*
 * Chooses which location string to report and splits it into latitude and longitude. A test
 * location wins over the stored one, and when neither is set a fixed zero location is reported.
 * When location use is switched off, the result is null. generateLocationString builds the
 * "lat,lng" text from an Android Location.
 */
package com.garlavo.android.nfl.library.bean;

import android.location.Location;

import com.garlavo.android.nfl.library.util.LocationUtil;

import java.io.Serializable;

public class LocationInformation implements Serializable {

    private static final long serialVersionUID = -5576567346000583263L;

    private static final String FAKE_LOCATION = "0.00000, 0.00000";

    private boolean mUseLocation = true;
    private String mLocation;
    private String mTestLocation;

    public LocationInformation() {
        super();
    }

    public void setUseLocation(boolean useLocation) {
        this.mUseLocation = useLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setTestLocation(String testLocation) {
        this.mTestLocation = testLocation;
    }

    public boolean isUseLocation() {
        return mUseLocation;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getTestLocation() {
        return mTestLocation;
    }

    public String getPreferredLocation() {
        return getPreferredLocation(null);
    }

    /**
     * A given holder needs at least two slots; it is first cleared to null and then filled only
     * from a test or stored location, so for the fixed zero location it stays null.
     */
    public String getPreferredLocation(String[] holder) {
        fillLocations(null, holder);
        String location = null;
        if (mUseLocation) {
            if ((mTestLocation != null) && (mTestLocation.length() > 0)) {
                location = mTestLocation;
                fillLocations(location, holder);
            } else if ((mLocation != null) && (mLocation.length() > 0)) {
                location = mLocation;
                fillLocations(location, holder);
            } else {
                location = FAKE_LOCATION;
            }
        }
        return location;
    }

    /**
     * Example: "40.7, -74.0" gives "40.7" and "-74.0" after trimming; a string without a comma
     * leaves both slots null.
     */
    private static void fillLocations(String location, String[] holder) {
        if (holder != null) {
            String lat = null;
            String lng = null;
            if (location != null) {
                String[] array = location.split(",");
                if ((array != null) && (array.length >= 2)) {
                    lat = array[0];
                    lng = array[1];

                    if (lat != null) {
                        lat = lat.trim();
                    }
                    if (lng != null) {
                        lng = lng.trim();
                    }
                }
            }

            holder[0] = lat;
            holder[1] = lng;
        }
    }

    /**
     * Returns null when LocationUtil.validateLocation rejects the location; otherwise the two
     * doubles are joined with a comma and no space.
     */
    public static String generateLocationString(Location location) {
        String locationStr = null;
        if (LocationUtil.validateLocation(location)) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            locationStr = latitude + "," + longitude;
        }
        return locationStr;
    }

}

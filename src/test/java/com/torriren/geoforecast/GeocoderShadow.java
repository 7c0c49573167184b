package com.torriren.geoforecast;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoding service for the tests: answers every place and name with the addresses set here. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return getFromLocation(0, 0, max);
    }
}

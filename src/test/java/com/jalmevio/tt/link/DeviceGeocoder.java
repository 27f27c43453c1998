/*
 * Replaces Geocoder's reverse lookup with a static list. Every Geocoder instance answers from that
 * one list, so a test sets the place names once for all of them.
 */
package com.jalmevio.tt.link;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder: answers every Geocoder the app creates with the addresses a test set (none by default). */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static List<Address> answer = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a view over the shared list, capped at maxResults. With three addresses set and
        // maxResults 1, only the first comes back; if nothing was set, the result is empty.
        return answer.subList(0, Math.min(maxResults, answer.size()));
    }
}

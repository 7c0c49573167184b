/*
 * Checks rules beneath the screens without opening any: replies to network requests, geocoding
 * with no result, a weather task started while a run is marked under way, and parsing of typed
 * numbers. Each test calls the helper classes directly, with a local OwmServer as proxy or with
 * the geocoder's address list emptied.
 */
package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.Functions;
import helper.GeoCoder;
import helper.NETUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OwmServer;

/** The rules under the screens and services: replies of the weather service, geocoding without a result, typed numbers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void netUtilsGivesErrorBodiesAndNullWhenNoServerAnswers() throws Exception {
        // As proxy, the server answers the service URL with JSON for a good query and with an
        // error body for a bad latitude.
        OwmServer server = new OwmServer(0);
        server.useAsProxy();
        JSONObject ok = NETUtils.makeUrlConnectionRequestGET(AppConstant.MAIN_URL + AppConstant.CURRENT_WEATHER, "lat=1&lon=2&units=metric&APPID=x");
        assertEquals(1.0, ok.getJSONObject("coord").getDouble("lat"), 0);
        JSONObject error = NETUtils.makeUrlConnectionRequestGET(AppConstant.MAIN_URL + AppConstant.CURRENT_WEATHER, "lat=abc&lon=2&APPID=x");
        assertEquals("400", error.getString("cod"));
        assertTrue(error.getString("message").length() > 0);
        // Once the server is stopped, nothing answers and the same request returns null.
        server.stop();
        assertNull(NETUtils.makeUrlConnectionRequestGET(AppConstant.MAIN_URL + AppConstant.CURRENT_WEATHER, "lat=1&lon=2&APPID=x"));
    }

    @Test
    public void geocoderWithoutResultGivesNullAddressAndAnEmptyListToAddTo() {
        GeocoderShadow.addresses.clear();
        // With no addresses, getAdress gives null, while getAdressLocation gives a list that still
        // takes an inserted element.
        assertNull(GeoCoder.getAdress(RuntimeEnvironment.getApplication(), new LatLng(1, 2)));
        List<Address> none = GeoCoder.getAdressLocation(RuntimeEnvironment.getApplication(), 1, 2);
        none.add(0, new Address(java.util.Locale.US)); // as RVPlacesAdapter offers the typed point
        assertEquals(1, none.size());
        assertEquals("", GeoCoder.getJsonObjAddress(null));
    }

    @Test
    public void weatherTaskThatGaveUpWaitingLeavesTheRunningOnesFlag() throws Exception {
        java.lang.reflect.Field running = OWM.AsyncGetFavoritesWeather.class.getDeclaredField("isRunned");
        running.setAccessible(true);
        running.set(null, true); // a run under way
        // The flag is set before this task starts; the task finishes and the flag stays true, and
        // the test sets it back to false because the static field outlives the test.
        OWM.AsyncGetFavoritesWeather late = new OWM.AsyncGetFavoritesWeather(RuntimeEnvironment.getApplication());
        late.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        World.waitFor(() -> late.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue((Boolean) running.get(null));
        running.set(null, false);
    }

    @Test
    public void typedNumbersTakeCommaOrDotAndNothingElse() {
        // Spaces are trimmed and the comma is taken as the decimal point, giving -20.25; text that
        // is not a number gives 0.
        assertEquals(-20.25, Functions.parseDouble(" -20,25 "), 0);
        assertEquals(0, Functions.parseDouble("abc"), 0);
    }
}

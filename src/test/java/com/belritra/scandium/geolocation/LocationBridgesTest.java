/*
 * Runs the location bridges end to end under Robolectric: before each test the app is paired with
 * the backend by its build token, config and tasks are downloaded, three services are made
 * bindable through the shadow application, and task 1 is opened from the overview so its web view
 * carries the registered JavaScript interfaces. Tests call bridge methods directly and read each
 * answer from the last script the web view evaluated, polling the main looper until the script for
 * a callback key appears. Geocoder lookups are answered by a shadow, the map is checked as a
 * subview with markers and clicks, map apps by the URIs they are started with, and location
 * without Play services by its timeout.
 */
package com.belritra.scandium.geolocation;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.BackendTest;
import com.belritra.scandium.datastorage.DataStorageService;
import com.belritra.scandium.net.ftp.deferred.DeferredFtpService;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.belritra.scandium.ui.task.TaskFragment;
import com.belritra.scandium.ui.taskoverview.TaskOverviewActivity;
import com.belritra.scandium.util.UtilComponentHolder;
import com.google.android.gms.maps.MapView;

import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native_Geolocation, Native_Geocoder and Native_Map, called on the bridges registered in a task
 * opened from the overview, as the task's page calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBridgesTest.AddressBook.class)
public class LocationBridgesTest {

    /**
     * Set in openTask; the map test searches its decor view for the map view.
     */
    private TaskOverviewActivity activity;
    /**
     * Shadow of the task's web view, which gives access to the registered interfaces and to the
     * last evaluated script.
     */
    private ShadowWebView page;

    /** The device's geocoder: it knows every place it is asked for, one street per query. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Answers any name with one address whose line is the name itself at latitude 47.37 and
         * longitude 8.54, or an empty list when maxResults is 0 or less; the geocoder test looks
         * for both the name and 47.37 in the answer.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, name);
            address.setLatitude(47.37);
            address.setLongitude(8.54);
            return maxResults > 0 ? java.util.Collections.singletonList(address) : new ArrayList<Address>();
        }

        /**
         * Always answers one address whose line holds the coordinates rounded to two decimals with
         * Locale.US, so a point decimal separator is used: 46.95, 7.45 gives Near 46.95, 7.45;
         * maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "Near %.2f, %.2f", latitude, longitude));
            return java.util.Collections.singletonList(address);
        }
    }

    /**
     * Pairing is awaited before the download starts, and the overview activity is built only after
     * both have finished, then task 1 is selected in it.
     */
    @Before
    public void openTask() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        BelritraBootstrap app = ScandiumApplication.applicationComponent.provideAppStorage();
        Application context = RuntimeEnvironment.getApplication();
        // For each of the three service classes, a bindService with an intent for that class is
        // answered with the binder of a service instance set up by Robolectric.
        for (Class<? extends Service> type : new Class[] {DeferredHttpService.class, DeferredFtpService.class, DataStorageService.class}) {
            Intent intent = new Intent(context, type);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), Robolectric.setupService(type).onBind(intent));
        }
        // The login's outcome is collected into paired and awaited before the config and task
        // download starts.
        AtomicReference<Object> paired = new AtomicReference<>();
        app.getSyncManager().loginWithToken(backend.getBuildToken(), BackendTest.into(paired));
        BackendTest.await(paired);
        AtomicReference<Object> synced = new AtomicReference<>();
        app.getSyncService().downloadConfigAndTasks(BackendTest.into(synced, true), true, true);
        BackendTest.await(synced);

        activity = Robolectric.buildActivity(TaskOverviewActivity.class).setup().get();
        activity.onTaskSelected("1");
        // Running the main looper completes the fragment transaction for the selected task, so the
        // fragment and its web view exist for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        TaskFragment fragment = (TaskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        page = shadowOf((SystemWebView) fragment.getView().findViewById(R.id.webview));
    }

    @After
    public void dropUtilComponent() {
        // UtilComponentHolder keeps its component in a static field; clearing it after each test
        // keeps one test's component from carrying over into the next.
        ReflectionHelpers.setStaticField(UtilComponentHolder.class, "component", null);
    }

    /** The script the page receives for a callback key, once it has come. */
    private String callback(String key) throws InterruptedException {
        // Polls up to 500 times, idling the main looper and then sleeping 10 ms, which gives
        // answers produced on other threads about five seconds; only the last evaluated script is
        // examined, so an answer followed by another script before a poll is not seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = page.getLastEvaluatedJavascript();
            if (script != null && script.contains("window.callbacks['" + key + "']")) {
                // Returns the text between the first cb( and the final )}), 0); so a script ending
                // in cb("Timeout")}), 0); yields "Timeout" with its quotes.
                return script.substring(script.indexOf("cb(") + 3, script.lastIndexOf(")}), 0);"));
            }
            Thread.sleep(10);
        }
        // The message includes the last script, so a wrong answer can be told apart from no answer
        // at all.
        throw new AssertionError("no callback " + key + ", last: " + page.getLastEvaluatedJavascript());
    }

    @Test
    public void geocoderAnswersBothWays() throws Exception {
        GeocoderBridge geocoder = (GeocoderBridge) page.getJavascriptInterface("Native_Geocoder");
        // The maximum result count comes as the string 3; the shadow returns one address for any
        // positive count.
        geocoder.getFromUserQuery("Bahnhofstrasse 1, Zurich", "3", "found", "failed");
        String found = callback("found");
        assertTrue(found, found.contains("Bahnhofstrasse 1, Zurich"));
        assertTrue(found, found.contains("47.37"));

        // Reverse lookup with a count of 1; the shadow formats the coordinates into the address
        // line, so they come back as given.
        geocoder.getFromLocation(46.95, 7.45, "1", "near", "failed");
        String near = callback("near");
        assertTrue(near, near.contains("Near 46.95, 7.45"));
    }

    @Test
    public void mapShowsAsSubviewWithMarkersThePageCanMoveAndClick() throws Exception {
        NativeMapBridge map = (NativeMapBridge) page.getJavascriptInterface("Native_Map");
        // Options as JSON: half the space, at the bottom, centred on 47.0, 8.0 with zoom 10; once
        // shown, the map view is searched for in the whole window.
        map.show("{\"size\":0.5,\"position\":\"BOTTOM\",\"location\":[47.0,8.0],\"zoom\":10}", "shown", "failed");
        callback("shown");
        MapView mapView = find(activity.getWindow().getDecorView(), MapView.class);
        assertNotNull(mapView);

        map.addMarkers("[{\"id\":\"depot\",\"position\":[47.0,8.0],\"title\":\"Depot\"}]", "added", "failed");
        callback("added");
        map.setMarkerPosition("depot", 47.5f, 8.5f, "moved", "failed");
        callback("moved");
        map.getMarkerPosition("depot", "position", "failed");
        // The floats 47.5 and 8.5 may come back with extra digits, so runs of 0000 are dropped and
        // each number is cut to one decimal before comparing.
        assertEquals("[47.5,8.5]", callback("position").replace("0000", "").replaceAll("(\\.\\d)\\d*", "$1"));

        map.addEventListener("click", "clicked");
        // The map is laid out at 400 by 400, and a down and an up 50 ms apart at its centre count
        // as one click, answered with the position [47,8].
        long now = SystemClock.uptimeMillis();
        mapView.layout(0, 0, 400, 400);
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals("{\"position\":[47,8]}", callback("clicked"));

        map.removeMarker("depot", "removed", "failed");
        callback("removed");
        // After removal the id is unknown, so the error key gets the not-added message.
        map.getMarkerPosition("depot", "position", "unknown");
        assertTrue(callback("unknown").contains("Marker is not added to the map"));
    }

    @Test
    public void mapAppsOpenWithTheirUris() throws Exception {
        NativeMapBridge map = (NativeMapBridge) page.getJavascriptInterface("Native_Map");
        // The device has the maps app, which views geo, navigation and street-view URIs.
        ComponentName mapsApp = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers the maps activity and then a VIEW filter for the three schemes, so intents
        // with those URIs resolve to it and the started intent can be read back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mapsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[] {"geo", "google.navigation", "google.streetview"}) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mapsApp, filter);
        map.openGoogleMapsApp("{\"lat\":47.0,\"lng\":8.0,\"query\":\"Depot\"}", "opened", "failed");
        callback("opened");
        // Coordinates are written with six decimals and the query is appended as q.
        assertEquals("geo:47.000000,8.000000?q=Depot", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        map.openGoogleNavigationApp("{\"destination\":\"Bern\",\"mode\":\"WALK\"}", "navigating", "failed");
        callback("navigating");
        // The WALK mode ends up as mode=w in the navigation URI.
        assertEquals("google.navigation:q=Bern&mode=w", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        map.openGoogleMapsStreetViewApp("{\"lat\":47.0,\"lng\":8.0,\"bearing\":90}", "street", "failed");
        callback("street");
        // Bearing 90 becomes the second field of cbp, with the other fields set to zero.
        assertEquals("google.streetview:cbll=47.000000,8.000000&cbp=0,90,0,0,0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * This device has no Google Play services, so the fused location client never connects: a
     * one-shot request ends in its timeout, and a watch can be stopped.
     */
    @Test
    public void geolocationWithoutPlayServicesEndsInTheTimeout() throws Exception {
        GeolocationBridge geolocation = (GeolocationBridge) page.getJavascriptInterface("Native_Geolocation");
        // The timeout is 2000 ms; idling the looper for 3 seconds runs past it, and the error key
        // gets the string Timeout.
        geolocation.getPosition("position", "failed", "{\"timeout\":2000}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("\"Timeout\"", callback("failed"));

        // A watch named w1 is started and stopped at once; only the stop's success answer is
        // awaited.
        geolocation.startWatch("w1", "watched", "failed", "{}");
        geolocation.stopWatch("w1", "stopped", "failed");
        callback("stopped");
    }

    /**
     * Depth-first search for the first view that is an instance of type, the root included; it
     * returns null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

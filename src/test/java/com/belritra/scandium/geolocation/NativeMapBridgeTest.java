/*
 * Tests NativeMapBridge on its own, with a BridgeHost that records each callback's JSON by key, a
 * ViewManager that records each subview's position, an ActivityHost that does nothing, and a
 * permission provider that grants everything. One test runs the map through its states: a marker
 * call before show fails, show adds the map as a bottom subview, one invalid coordinate rejects a
 * whole marker list, later markers are answered by their page ids, and hide removes the subview.
 * Results are read only after the main looper is idled, so the calls before each idle are checked
 * together.
 */
package com.belritra.scandium.geolocation;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.ui.web.file.FileLoader;
import com.belritra.scandium.ui.web.file.LocalFileLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain Application in Config means the app's own application class is not created for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeMapBridgeTest {

    /** Callback key -> JSON the page would receive. */
    private final Map<String, String> callbacks = new HashMap<>();
    /**
     * Subview mapped to the position last given for it by the bridge; an entry is dropped when its
     * view is removed.
     */
    private final Map<View, ViewManager.Position> subviews = new HashMap<>();
    /**
     * Built fresh for each test in setUp.
     */
    private NativeMapBridge bridge;

    @Before
    public void setUp() {
        // invokeCallback stores the JSON under the callback key and replaces any earlier answer
        // for that key; the other methods give a loader over the files directory, a fixed task
        // with id 1, and drop all logs.
        BridgeHost host = new BridgeHost() {
            @Override
            public void invokeCallback(JsonArgument argument) {
                callbacks.put(argument.getKey(), argument.getValue().getJson());
            }

            @Override
            public FileLoader getAssetsLoader() {
                return new LocalFileLoader(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
            }

            @Override
            public Task getTask() {
                return new Task("1", "Map", "");
            }

            @Override
            public void pushLog(String address, String message) {
            }
        };
        bridge = new NativeMapBridge(RuntimeEnvironment.getApplication(), host, new NoActivity(), new Subviews(), new Permissions());
    }

    @Test
    public void showsTheMapAndAnswersForMarkersByTheirPageIds() {
        // Called before show, so there is no map yet and the bridge answers the error key.
        bridge.addMarkers("[{\"id\":\"a\",\"position\":[47.1,8.1]}]", "early", "earlyError");
        bridge.show("{\"size\":0.5,\"position\":\"BOTTOM\",\"location\":[47.0,8.0],\"zoom\":10}", "shown", "showError");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(callbacks.toString(), callbacks.get("earlyError").contains("Map is not initialized"));
        assertTrue(callbacks.toString(), callbacks.containsKey("shown"));
        // Only the map has been added as a subview, so the first value is its position.
        assertEquals(ViewManager.Position.BOTTOM, subviews.values().iterator().next());

        // One bad position rejects the whole list.
        bridge.addMarkers("[{\"id\":\"a\",\"position\":[47.1,8.1]},{\"id\":\"b\",\"position\":[100,8]}]", "bad", "badError");
        // The list with b at latitude 100 was rejected as a whole, so a was not added either and
        // asking for it fails.
        bridge.getMarkerPosition("a", "noA", "noAError");
        bridge.addMarkers("[{\"id\":\"a\",\"position\":[47.1,8.1]}]", "added", "addError");
        bridge.getMarkerPosition("a", "position", "positionError");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(callbacks.toString(), callbacks.get("badError").contains("Invalid coordinates"));
        assertTrue(callbacks.toString(), callbacks.get("noAError").contains("Marker is not added to the map"));
        assertTrue(callbacks.toString(), callbacks.containsKey("added"));
        // The position comes back as a JSON array of the two numbers as they were given.
        assertEquals("[47.1,8.1]", callbacks.get("position"));

        bridge.hide("hidden", "hideError");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callbacks.toString(), callbacks.containsKey("hidden"));
        // Once hide has run, no subview is recorded at the bottom any more.
        assertFalse(subviews.containsValue(ViewManager.Position.BOTTOM));
    }

    /**
     * Records in the shared subviews map what the bridge does with subviews; resize stores the new
     * position and returns false, and the replacement, overlay and inflate hooks do nothing or
     * return null or false.
     */
    private class Subviews implements ViewManager {
        @Override
        public boolean addSubview(View view, float flex, Position position) {
            subviews.put(view, position);
            return true;
        }

        @Override
        public boolean resizeSubview(View view, float flex, Position oldPosition, Position newPosition, int visibility) {
            subviews.put(view, newPosition);
            return false;
        }

        @Override
        public void removeSubview(View view) {
            subviews.remove(view);
        }

        @Override
        public void addWebViewReplacement(View root) {
        }

        @Override
        public void removeWebViewReplacement(View view) {
        }

        @Override
        public void setWebViewReplacementVisibility(int visibility) {
        }

        @Override
        public boolean addOverlay(View overlay) {
            return false;
        }

        @Override
        public void removeOverlay(View overlay) {
        }

        @Override
        public View inflateSubview(int layoutResId) {
            return null;
        }
    }

    /**
     * Activity host with no activity behind it: finish and the UI calls do nothing, and inflate
     * returns null.
     */
    private static class NoActivity implements ActivityHost {
        @Override
        public void finish() {
        }

        @Override
        public View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
            return null;
        }

        @Override
        public void addFragment(int containerId, Fragment fragment) {
        }

        @Override
        public void setActionBarVisibility(int action) {
        }
    }

    /**
     * Grants every permission: hasPermission is true and a request calls onGranted at once, so no
     * permission step holds up the map.
     */
    private static class Permissions implements PermissionRequest.PermissionProvider {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void requestPermission(String permission, int requestCode, int flags, PermissionRequest.GrantCallback callback) {
            callback.onGranted();
        }
    }
}

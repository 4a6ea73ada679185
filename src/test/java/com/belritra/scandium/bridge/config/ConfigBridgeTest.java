package com.belritra.scandium.bridge.config;

import com.belritra.scandium.ui2.TaskPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Native_Config as a task's page calls it, with the colours and logo of the customer's config. */
@RunWith(RobolectricTestRunner.class)
public class ConfigBridgeTest {

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void answersTheCustomersColoursAndLogo() throws Exception {
        BackendStandIn backend = BackendStandIn.startOnce();
        // By the expected JSON, primary_dark becomes logoBar, primary becomes navigationBar and
        // accent becomes activityDescription.
        backend.setConfig("app_customization", "{\"color\":{\"primary\":\"#112233\",\"primary_dark\":\"#001122\",\"primary_text\":\"#FFFFFF\","
                + "\"header_text\":\"#EEEEEE\",\"accent\":\"#FF0000\",\"primary_action\":\"#00FF00\",\"secondary_action\":\"#0000FF\","
                + "\"primary_action_text\":\"#000000\",\"secondary_action_text\":\"#111111\",\"background\":\"#FAFAFA\"}}");
        TaskPage.signIn(backend, "anna@example.com");
        TaskPage page = TaskPage.open();
        ConfigBridge config = page.bridge("Native_Config");

        assertEquals("{\"logoBar\":\"#001122\",\"navigationBar\":\"#112233\",\"navigationText\":\"#FFFFFF\",\"activityTitle\":\"#EEEEEE\","
                + "\"activityDescription\":\"#FF0000\",\"background\":\"#FAFAFA\",\"primaryAction\":\"#00FF00\",\"primaryActionText\":\"#000000\","
                + "\"secondaryAction\":\"#0000FF\",\"secondaryActionText\":\"#111111\"}", config.getColors());
        String logo = config.getLogo();
        assertTrue(logo, logo.startsWith("file://") && logo.endsWith("/logo.png"));
        // The logo URL points to a file that exists on the device.
        assertTrue(new File(logo.substring("file://".length())).isFile());

        // A config without a logo gives the page none.
        backend.setConfig("logo", "null");
        // The changed config reaches the device only after a sync; the same bridge instance then
        // answers null.
        TaskPage.sync();
        assertNull(config.getLogo());
    }
}

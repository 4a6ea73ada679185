package com.belritra.scandium.ui2;

import android.view.View;
import android.webkit.WebViewClient;

import com.belritra.scandium.R;
import com.belritra.scandium.services.website.NativeBridge;
import com.belritra.scandium.services.website.WebsiteWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native_Ui_Website as a task's page calls it: a website shown in place of the task's page. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteApiTest {

    @After
    public void tearDown() {
        TaskPage.forget();
    }

    @Test
    public void showsAWebsiteOverTheTaskAndTheTaskAgainWhenHidden() throws Exception {
        TaskPage page = TaskPage.open();
        WebsiteApi website = page.bridge("Native_Ui_Website");
        View replacement = page.fragment.getView().findViewById(R.id.web_view_replacement);

        // A script before any website is opened is dropped.
        website.evaluateJavascript("1");
        TaskPage.idle();
        website.onEvent("loadError", "failed");
        website.loadWebsite("https://example.com/terms", "loaded", "loadFailed");
        TaskPage.idle();
        WebsiteWebView site = (WebsiteWebView) replacement.findViewById(R.id.website_webview);
        ShadowWebView shadow = shadowOf(site);
        assertEquals("https://example.com/terms", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, replacement.getVisibility());
        assertEquals(View.GONE, page.webView.getVisibility());

        // A real web view keeps its current page when its history is cleared, so the history is
        // cleared once the new page has loaded.
        assertFalse(shadow.wasClearHistoryCalled());
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(site, "https://example.com/terms");
        assertTrue(shadow.wasClearHistoryCalled());
        assertEquals("", page.answer("loaded"));
        client.onReceivedError(site, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", "https://example.com/terms");
        assertEquals("{\"errorCode\":-2,\"description\":\"host lookup failed\"}", page.answer("failed"));

        // The website's own "Native" bridge and the page's script reach each other.
        ((NativeBridge) shadow.getJavascriptInterface("Native")).callback("accepted");
        assertEquals("", page.answer("accepted"));
        // A page reached through a link to another site can't answer.
        client.shouldOverrideUrlLoading(site, "https://elsewhere.example/");
        ((NativeBridge) shadow.getJavascriptInterface("Native")).callback("elsewhere");
        TaskPage.idle();
        assertFalse(shadowOf(page.webView).getLastEvaluatedJavascript().contains("'elsewhere'"));
        website.evaluateJavascript("return document.title");
        TaskPage.idle();
        assertEquals("(function(){return document.title}).call();", shadow.getLastEvaluatedJavascript());

        shadow.setCanGoBack(true);
        page.activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        website.hideWebsite();
        TaskPage.idle();
        assertNull(replacement.findViewById(R.id.website_webview));
        assertTrue(shadow.wasDestroyCalled());
        assertEquals(View.GONE, replacement.getVisibility());
        assertEquals(View.VISIBLE, page.webView.getVisibility());
    }
}

/*
 * Builds the about page from the session's asset store. The title, header colour and version text
 * are observable fields that the bound layout shows. The page body is wrapped in an HTML skeleton
 * with colour styles and pushed to the AboutView callback. Dependencies arrive through component
 * injection in the constructor, so loadAbout and trackScreen can only work after construction.
 */
package com.belritra.scandium.ui.taskoverview;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.belritra.scandium.AppInfo;
import com.belritra.scandium.R;
import com.belritra.scandium.analytics.EventReporter;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.logging.ResourceProvider;

import java.util.Locale;

import javax.inject.Inject;

public class AboutViewModel {

    @Inject
    AppInfo versionInfo;
    @Inject
    EventReporter analytics;
    @Inject
    BelritraBootstrap sessionManager;
    @Inject
    ResourceProvider resources;

    // variables to bind with the view. Simply updating them causes the connected views to be refreshed.
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableInt headerColor = new ObservableInt();
    public final ObservableField<String> versionText = new ObservableField<>();

    private final AboutView view;

    /**
     * component.inject runs first so that the injected fields are set before any later call reads
     * them.
     */
    public AboutViewModel(@NonNull UiComponent component, @NonNull AboutView view) {
        component.inject(this);
        this.view = view;
    }

    public void loadAbout() {
        DeviceConfig deviceConfig = sessionManager.getDataService().getAssetStore().getConfig();
        DeviceConfig.Color headerColors = sessionManager.getDataService().getAssetStore().getAppColor();
        String teamName = deviceConfig.getTeamName();
        // The title falls back to the customer name when the team name is null or empty.
        if (teamName == null || teamName.isEmpty()) {
            teamName = deviceConfig.getCustomerName();
        }
        title.set(teamName);

        // Without configured colours, headerColor keeps the ObservableInt default of 0.
        if (headerColors != null) {
            headerColor.set(Color.parseColor(headerColors.getHeaderText()));
        }

        // inject configured colors into an HTML skeleton
        String defaultHeaderFontColor = String.format("#%06X", (0xFFFFFF & resources.getColor(R.color.header_text)));
        String defaultBackground = String.format("#%06X", (0xFFFFFF & resources.getColor(R.color.background)));
        // showHtml is called synchronously, so the view must already be able to render. Configured
        // colour strings are inserted as given; the resource defaults above are used only when no
        // colours are configured.
        view.showHtml(String.format(Locale.US,
                "<html><head><meta content=\"true\" name=\"HandheldFriendly\" />" +
                "<meta content=\"initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\" name=\"viewport\" />" +
                "<style type=\"text/css\">" +
                        "body{color: %1$s; background-color: %2$s;}" +
                "</style></head><body>%3$s</body></html>",
                headerColors == null ? defaultHeaderFontColor : headerColors.getHeaderText(),
                headerColors == null ? defaultBackground : headerColors.getBackground(),
                deviceConfig.getAppAbout()
        ));

        versionText.set(String.format(Locale.US,
                resources.getString(R.string.version),
                versionInfo.getVersionName()));
    }

    public void trackScreen() {
        analytics.reportScreen(R.string.screen_about);
    }

    /**
     * Implemented by the screen that displays the page; it receives the complete HTML document.
     */
    public interface AboutView {
        void showHtml(String html);
    }
}

package com.belritra.scandium.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wrapper around Google Analytics.
 */
public class TrackerWrapper {
  /**
   * The instance of the google tracker.
   */
  private final Tracker googleTracker;

  /**
   * Tracker wrapper.
   * @param context The application's context.
   */
  public TrackerWrapper(Context context) {
    // Get the Google Analytics instance
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
    // The tracker is configured from the XML resource named in AnalyticsResources.
    // GoogleAnalytics.getInstance returns the process-wide instance.
    googleTracker = analytics.newTracker(AnalyticsResources.TrackerIds.global_tracker);
  }

  /**
   * Send an event to Google Analytics.
   * @param category Category for the event.
   * @param action Action that event describes.
   * @param label Label that will be displayed in reports.
   * @param value Value for the event (can be set to null).
   */
  public void sendEvent(String category, String action, String label, Integer value) {
    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label);
    // When value is null it is left out, so the hit has no value field instead of a value of 0.
    if (value != null) {
      eventBuilder.setValue(value);
    }
    googleTracker.send(eventBuilder.build());
  }

  /**
   * Send the name of the activity or fragment to Google Analytics to record
   * the screen view.
   * @param screenName Name of the screen that was displayed.
   */
  public void sendScreenView(String screenName) {
    // The screen name is set on the tracker itself and stays attached to later hits from it until
    // it is changed.
    googleTracker.setScreenName(screenName);
    googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}

package com.belritra.scandium.analytics;

import android.content.Context;
import android.support.annotation.StringRes;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.belritra.scandium.R;
import com.belritra.scandium.logging.ResourceProvider;

/**
 * Helper class for event reporting to Google Analytics.
 */
public class EventReporter {

  /**
   * Application context.
   */
  private final Context context;

  /**
   * Resource provider that resolves the event labels.
   */
  private final ResourceProvider eventLabels;

  /**
   * Google Analytics tracker. <code>null</code> unless the build type is <code>"release"</code>.
   */
  private final TrackerWrapper tracker;

  /**
   * Creates an event reporter for Google Analytics.
   * @param context A valid application context object.
   * @param eventLabels A resource provider that resolves the event labels.
   */
  public EventReporter(Context context,
                       ResourceProvider eventLabels) {
    // The context is kept for the conversion report as well as for the tracker.
    this.context = context;
    this.eventLabels = eventLabels;
    // The build type is compiled in; tracking is only set up for release builds.
    if ("release".equals("release")) {
      tracker = new TrackerWrapper(context);
    } else {
      tracker = null;
    }
  }

  /**
   * Reports an event to Google Analytics.
   * @param category The string resource of the event category.
   * @param action The string resource of the event action.
   * @param label The string resource of the event label.
   */
  public void reportEvent(@StringRes int category,
                          @StringRes int action,
                          @StringRes int label) {
    // Delegates with a null value, so the event carries no value at all rather than zero.
    reportEvent(category, action, label, null);
  }

  /**
   * Reports an event to Google Analytics.
   * @param category The string resource of the event category.
   * @param action The string resource of the event action.
   * @param label The string resource of the event label.
   * @param value An optional integer value (can be set to <code>null</code>).
   */
  public void reportEvent(@StringRes int category,
                          @StringRes int action,
                          @StringRes int label,
                          Integer value) {
    // Without a tracker nothing is sent, including the conversion below, and no label strings are
    // resolved.
    if (tracker != null) {
      // The ids are resolved through eventLabels only at send time, so they must be string
      // resources that it can look up.
      tracker.sendEvent(
          eventLabels.getString(category),
          eventLabels.getString(action),
          eventLabels.getString(label),
          value
      );
      // A successful sign-up is also reported as an AdWords conversion.
      if(label == R.string.event_label_sign_up_success){
        AdWordsConversionReporter.reportWithConversionId(context, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
      }
    }
  }

  /**
   * Reports a screen view to Google Analytics.
   * @param screen The string resource of the screen name.
   */
  public void reportScreen(@StringRes int screen) {
    // Screen views are dropped in the same way when there is no tracker.
    if (tracker != null) {
      tracker.sendScreenView(eventLabels.getString(screen));
    }
  }
}

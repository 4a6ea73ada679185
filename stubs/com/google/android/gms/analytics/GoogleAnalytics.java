// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves:
// makes trackers from their XML configuration; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /**
     * A tracker configured by the XML resource configResId (string entries such as ga_trackingId).
     * A missing resource leaves the tracker unconfigured.
     */
    public Tracker newTracker(int configResId) {
        Map<String, String> config = new HashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            try {
                String name = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        name = parser.getAttributeValue(null, "name");
                    } else if (event == XmlPullParser.TEXT && name != null) {
                        config.put(name, parser.getText().trim());
                    } else if (event == XmlPullParser.END_TAG) {
                        name = null;
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Tracker configuration not found: " + configResId);
        } catch (Exception e) {
            Log.e(TAG, "Tracker configuration could not be read: " + configResId, e);
        }
        // Only ga_trackingId is used; entries the library also applies, such as ga_sampleFrequency
        // or ga_autoActivityTracking, are read and dropped here.
        return new Tracker(config.get("ga_trackingId"));
    }
}

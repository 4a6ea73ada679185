package com.belritra.scandium.analytics;

/**
 * Analytics resource ids.
 */
public final class AnalyticsResources {

  /** Tracker IDs. */
  public static final class TrackerIds {

    /**
     * Resource id of the global tracker configuration.
     */
    public static final int global_tracker = 2131099650;
  }
}

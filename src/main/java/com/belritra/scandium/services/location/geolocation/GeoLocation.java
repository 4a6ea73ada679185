/*
 * Holds a snapshot of an Android Location, copied field by field at construction, so later changes
 * to the source object do not reach it; it has no setters. The Gson annotations fix the JSON keys,
 * so renaming a field does not change the serialized form. The protected constructor limits
 * creation to this package and subclasses; LocationService makes a new instance for each watcher
 * on each update.
 */
package com.belritra.scandium.services.location.geolocation;

import android.location.Location;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.marker.Marker2;

public class GeoLocation implements Marker2 {
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("altitude")
    private double altitude;

    @SerializedName("accuracy")
    private double accuracy;

    @SerializedName("altitudeAccuracy")
    private double altitudeAccuracy;

    @SerializedName("heading")
    private double heading;

    @SerializedName("speed")
    private double speed;

    @SerializedName("timestamp")
    private long timestamp;

    protected GeoLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        // Vertical accuracy exists only from API 26 (O), and only when the fix reports it;
        // otherwise the horizontal accuracy is copied into altitudeAccuracy instead.
        this.altitudeAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
                ? location.getVerticalAccuracyMeters() : location.getAccuracy();
        // Bearing in degrees becomes heading; speed is in metres per second and timestamp in
        // milliseconds since the epoch, as Location reports them.
        this.heading = location.getBearing();
        this.speed = location.getSpeed();
        this.timestamp = location.getTime();
    }

    @Override
    public String toString() {
        return "GeoLocation{" +
                "latitude="+ latitude +
                ", longitude='"+ longitude +
                ", altitude='"+ altitude +
                ", accuracy='"+ accuracy +
                ", altitudeAccuracy='"+ altitudeAccuracy +
                ", heading='"+ heading +
                ", speed='"+ speed +
                ", timestamp='"+ timestamp +
                "}";
    }
}

package com.belritra.scandium.services.annotation;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.annotation.drawing.StrokeList;
import com.belritra.scandium.marker.Marker2;

public class AnnotationResult implements Marker2 {
    @SerializedName("url")
    public String url;

    @SerializedName("data")
    public ImageData data;

    public AnnotationResult(String path){
        this.url = path;

        if(!url.startsWith("file://")) {
            this.url = "file://" + url;
        }
    }

    public static class ImageData implements Marker2 {

        @SerializedName("originalImage")
        public String originalImage;

        @SerializedName("history")
        public StrokeList history;

        public ImageData(byte[] originalImage, StrokeList history) {
            // NO_WRAP produces one line with no newline characters, which keeps the JSON string
            // compact.
            this.originalImage = Base64.encodeToString(originalImage, Base64.NO_WRAP);
            this.history = history;
        }

        public byte[] decodeOriginalImage() {
            return Base64.decode(originalImage, Base64.DEFAULT);
        }
    }
}

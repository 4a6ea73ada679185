package com.belritra.scandium.services.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CapturedPhoto {
    private final byte[] data;
    private final int sensorOrientation, displayRotation;
    private final File filesDir;
    private final Context context;

    /**
     * Null until the first getUri call; set once the file is written.
     */
    private File file = null;


    public CapturedPhoto(Context context, byte[] data, int sensorOrientation, int displayRotation) {
        this.context = context.getApplicationContext();
        this.data = data;
        this.sensorOrientation = sensorOrientation;
        this.displayRotation = displayRotation;
        this.filesDir = context.getFilesDir();
    }

    // file save support

    public String getUri() throws FileNotFoundException {
        if (file == null) {
            file = saveToFile(decodeRotated());
        }
        return "file://" + file.getAbsolutePath();
    }

    private File saveToFile(Bitmap bitmap) throws FileNotFoundException {
        File capturesDir = new File(filesDir, "captures");
        // The mkdir result is not checked; if the folder is still missing, opening the stream
        // throws FileNotFoundException.
        if (!capturesDir.exists()) {
            capturesDir.mkdir();
        }
        // The file is named after the current time in milliseconds.
        File imagefile = new File(capturesDir, String.valueOf(new Date().getTime()) + ".jpg");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(imagefile);
            // Uses quality 100; the stream is closed in finally, and a failing close is only
            // printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        finally {
            if (fos!=null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagefile;
    }

    private Bitmap decodeRotated() {
        int deviceRotation = sensorOrientation + displayRotation;
        // E.g. sensor 90 and display 270 give 360 % 360 = 0, so there is no rotation, while sensor
        // 90 and display 0 rotate by 90.
        int totalRotation = deviceRotation % 360;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, bmOptions);

        Bitmap rotated;

        try {
            rotated = rotate(b, totalRotation);
        } catch (Exception | java.lang.Error e) {
            e.printStackTrace();
            System.gc();
            rotated = rotate(b, totalRotation);
        }
        return rotated;
    }

    private Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        }
        return b;
    }

    public Bitmap decodeSampled(int desiredWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int width = options.outWidth ;
        // E.g. a width of 4000 and a desired width of 1080 give 3, which BitmapFactory rounds down
        // to 2. A width under the desired width gives 0, which decodes at full size.
        int sampleFactor = width / desiredWidth;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleFactor;
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (displayRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(displayRotation);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        }

        return b;
    }
}

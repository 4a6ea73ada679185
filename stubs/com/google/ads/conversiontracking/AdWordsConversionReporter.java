// Stand-in for the AdWords conversion reporter (com.google.ads.conversiontracking), which no
// registry serves: logs the conversion it is given; nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    private static final String TAG = "AdWordsConversion";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        Log.d(TAG, "Conversion " + conversionId + "/" + label + " value " + value + (isRepeatable ? " (repeatable)" : ""));
    }
}

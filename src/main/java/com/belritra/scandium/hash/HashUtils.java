/*
 * Static helpers. They digest a string with a named MessageDigest algorithm and format the bytes
 * as lowercase hex, bold the first occurrence of a substring in a SpannableStringBuilder, and test
 * a URL against a fixed set of fragments. md5 and sha1 both go through hash, which uses toHex for
 * its output.
 */
package com.belritra.scandium.hash;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5(String data) {
        return hash("MD5", data);
    }

    public static String sha1(String data) {
        return hash("SHA-1", data);
    }

    public static String hash(String algorithm, String string) {
        String result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so the digest depends on that encoding.
            digest.update(string.getBytes());
            result = toHex(digest.digest());
        } catch(NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String toHex(byte[] bytes) {
        final char[] HEX_ARRAY = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int length = bytes.length;
        char[] hexChars = new char[length * 2];
        int v;

        for(int i = 0; i < length; i++) {
            // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and is written
            // "ff", and 0x0A is written "0a"; a 16-byte MD5 digest gives 32 characters.
            v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static SpannableStringBuilder boldSubstring(final String completeString, final String boldSubstring) {
        SpannableStringBuilder builder = new SpannableStringBuilder(completeString);

        // An empty or whitespace-only substring leaves the text unstyled. Only the first match is
        // bolded, e.g. "hello world" with "world" spans indexes 6 to 11.
        if (boldSubstring.length() > 0 && !boldSubstring.trim().isEmpty()) {
            int startIndex = completeString.indexOf(boldSubstring);
            if (startIndex > -1) {
                int endIndex = startIndex + boldSubstring.length();
                builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
            }
        }

        return builder;
    }

    /**
     * A null URL gives false; each fragment may match anywhere in the string.
     */
    public static boolean isEmailOrEventUrl(String url) {
        return url != null &&
                (url.contains("flow.example/api/v1/email/") ||
                        url.contains("events.flow.example") ||
                        url.contains("events-staging.flow.example") ||
                        url.contains("events-sandbox.flow.example") );
    }

}

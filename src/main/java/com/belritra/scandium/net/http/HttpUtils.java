package com.belritra.scandium.net.http;

public class HttpUtils {
    /**
     * Condition the header value in order to remove chars that will cause problems with the http lib.
     *
     * @param value    the value of the header to be condition
     * @return the value of the header conditioned
     */
    public static String encodeHeaderValue(String value)
    {
        // Keeps only characters 32 to 126. Others are dropped, not replaced: "né" becomes "n".
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c > 31 && c < 127) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

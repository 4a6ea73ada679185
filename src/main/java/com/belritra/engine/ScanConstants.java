/*
 * Holds one public, mutable static string whose value is "native".
 */
package com.belritra.engine;

public class ScanConstants {
    public static String nativeType = "native";
}

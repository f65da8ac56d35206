/*
 * Holds the server base URL, chosen once at class load from the debug flag.
 */
package com.lorvetor.sdk.core;

/**
 * 请求地址.
 */
public class ApiUrls {

    private static boolean debugEnabled = false;

    public static final String baseUrl = (debugEnabled ? "http://192.168.0.253:6601" : "http://api.sdkservice.example") + "/";

}

/*
 * Stand-in for the Adobe mobile SDK (com.adobe.marketing.mobile), which no registry here serves.
 * It has only the members the app calls; it sends nothing anywhere and logs what it is asked to track.
 */
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class MobileCore {
    static final String TAG = "AdobeStandIn";

    private static Application application;
    private static LoggingMode logLevel = LoggingMode.ERROR;
    private static String appId;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    /** Runs the callback once the registered extensions are "started". */
    public static void start(AdobeCallback<Object> callback) {
        if (application == null) {
            Log.w(TAG, "start() before setApplication()");
            return;
        }
        Log.d(TAG, "start with extensions " + Extensions.registered());
        if (callback != null) {
            callback.call(null);
        }
    }

    public static void configureWithAppID(String id) {
        appId = id;
        Log.d(TAG, "configureWithAppID " + id);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        Log.i(TAG, "trackAction " + action + " " + contextData);
    }
}

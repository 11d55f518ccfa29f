package com.quavatro.meelivevideo.utilities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's settings (application context, app name, user id, the address table of the fastest
 * servers) and its log output: each SDK log line (JSON) goes to every registered listener, so the
 * Flutter plugin and the stream service both receive it.
 */
public class SDKToolkit {

    public interface LogListener {
        void onSDKLog(String log);
    }

    private static final String TAG = "SDKToolkit";
    private static final Set<LogListener> LOG_LISTENERS = new CopyOnWriteArraySet<>();
    private static final Map<String, String> ADDRESSES = new ConcurrentHashMap<>();
    private static volatile Context applicationContext;
    private static volatile String appName = "";
    private static volatile String uid = "";

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    /** Adds a listener for the SDK's log lines; adding the same one twice keeps one. */
    public static void setLogListener(LogListener listener) {
        if (listener != null) {
            LOG_LISTENERS.add(listener);
        }
    }

    public static void removeLogListener(LogListener listener) {
        LOG_LISTENERS.remove(listener);
    }

    /** The engine writes a log line; each listener gets it, one failing does not stop the rest. */
    public static void postSDKLog(String log) {
        for (LogListener listener : LOG_LISTENERS) {
            try {
                listener.onSDKLog(log);
            } catch (RuntimeException e) {
                Log.e(TAG, "log listener failed", e);
            }
        }
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setUID(String id) {
        uid = id;
    }

    public static String getUID() {
        return uid;
    }

    /** The device's maker and model, e.g. "Samsung SHW-M380K". */
    public static String getHardwareString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The network changed: the measured addresses no longer hold. */
    public static void networkChanged() {
        ADDRESSES.clear();
    }

    /** The fastest address measured for a stream host. */
    public static void updateAddress(String host, String ip) {
        if (host != null && ip != null) {
            ADDRESSES.put(host, ip);
        }
    }

    /** The address chosen for the host, or null until one is chosen. */
    public static String getAddress(String host) {
        return host == null ? null : ADDRESSES.get(host);
    }

    public static void INKELOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}

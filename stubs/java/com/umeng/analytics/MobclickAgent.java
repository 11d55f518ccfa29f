// Stand-in for the Umeng analytics SDK (not served by any registry): keeps the session state and
// the events and pages it is given, where the SDK would upload them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> RECORD = new ArrayList<>();
    private static volatile boolean resumed;

    public static synchronized void onResume(Context context) {
        resumed = true;
        record("resume " + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        resumed = false;
        record("pause " + context.getClass().getName());
    }

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> params) {
        record("event " + eventId + " " + params);
    }

    public static synchronized void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static synchronized void onPageEnd(String page) {
        record("pageEnd " + page);
    }

    public static boolean isResumed() {
        return resumed;
    }

    /** What the SDK was given, oldest first. */
    public static synchronized List<String> getRecord() {
        return new ArrayList<>(RECORD);
    }

    private static void record(String entry) {
        RECORD.add(entry);
        Log.i("MobclickAgent", entry);
    }
}

/*
 * Persists the host user id in the private "im" SharedPreferences under one key. prefs is read at
 * class load, so ImAppContext must already hold a context. A missing id reads as -1.
 */
package com.obronix.common.newimcomponent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronix.common.newimcomponent.ImAppContext;

/**
 * 宿主id存取
 */
public class HostUidStore {
    private static SharedPreferences prefs = ImAppContext.getAppContext().getSharedPreferences("im", Context.MODE_PRIVATE);

    public static void saveHostUid(long uid) {
        prefs.edit().putLong("host_uid", uid).apply();
    }

    public static long getHostUid() {
        return prefs.getLong("host_uid", -1);
    }

    public static void clearHostUid() {
        prefs.edit().remove("host_uid").apply();
    }
}

// Stand-in for the Umeng Flutter plugin (not served by any registry): remembers the activity it
// was created with.
package com.example.umeng_sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UmengSdkPlugin {

    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void onActivityCreate(Activity created) {
        activity = new WeakReference<>(created);
    }

    public static Activity getActivity() {
        return activity.get();
    }
}

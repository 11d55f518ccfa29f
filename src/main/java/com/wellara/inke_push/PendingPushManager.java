/*
 * Process-wide singleton shared with the Flutter plugin: it holds a ready flag, which the plugin's
 * init sets, and a list of notification payloads queued before that point. registerPushListener2
 * adds a PushListener that queues payloads while the flag is false and launches the app when its
 * MainActivity is not in a running task. The plugin drains the list when Dart listens on the
 * notification stream.
 */
package com.wellara.inke_push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PendingPushManager {

    private static final PendingPushManager instance = new PendingPushManager();

    /**
     * Returned by reference from getPendingMessages, so the plugin removes replayed entries from
     * this very list.
     */
    private final List<JSONObject> pendingMessages = new LinkedList<>();

    /**
     * False until setFlutterReady is called, and only that setter changes it.
     */
    private boolean flutterReady = false;

    private PendingPushManager() {
    }

    public static PendingPushManager getInstance() {
        return instance;
    }

    public void registerPushListener2() {
        PushFacade.getInstance().registerPushListener(new PushListener() {
            @Override
            public boolean dispatchNotificationMsg(final Context context, int channelType, final JSONObject json) {
                // A payload is queued whenever init has not run. If the host activity is in no
                // task, the app is also started 50 ms later on the main thread.
                if (!getFlutterReady()) {
                    pendingMessages.add(json);
                    if (!isLaunchActivityRunning(context)) {
                        // A main-looper Handler is created for each dispatch, so the launch runs
                        // on the main thread 50 ms later.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                launchApp(context);
                            }
                        }, 50L);
                    }
                }
                return false;
            }

            @Override
            public void onReceive(Context context, int channelType, JSONObject json) {

            }

            @Override
            public void onNotification(Context context, int channelType, String errorMsg) {

            }
        });
    }


    public boolean getFlutterReady() {
        return flutterReady;
    }

    /**
     * Builds the full class name from the package. For example, package "com.example.app" gives
     * "com.example.app.MainActivity".
     */
    private String getLaunchActivityName(Context context) {
        // The launch intent's LauncherActivity hands off to MainActivity and finishes at once, so
        // the tasks hold MainActivity.
        return context.getApplicationContext().getPackageName()+".MainActivity";
    }



    public void setFlutterReady(boolean flutterReady) {
        this.flutterReady = flutterReady;
    }

    /**
     * Starts the activity the package declares as its launch entry, using whatever context the
     * push callback supplied.
     */
    public void launchApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent pushIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(pushIntent);
    }

    public List<JSONObject> getPendingMessages() {
        return pendingMessages;
    }


    // Checks whether the given activity is the top or base activity of one of the running tasks.
    private boolean isActivityInTasks(Context context, String mainActivityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks and matches the full class name against either the top
        // or the base activity. The first match is logged and returns true.
        List runningTaskInfo = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : (List<ActivityManager.RunningTaskInfo>) runningTaskInfo) {

            if ((info.topActivity.getClassName().equals(mainActivityClassName) ||
                    info.baseActivity.getClassName().equals(mainActivityClassName)
            )
            ) {
                Log.i("InkePushManager", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                return true;
            }
        }
        return false;
    }

    public boolean isLaunchActivityRunning(Context context) {
        return isActivityInTasks(context, getLaunchActivityName(context));
    }
}

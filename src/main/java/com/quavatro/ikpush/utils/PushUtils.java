package com.quavatro.ikpush.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PushUtils {

  /**
   * One daemon thread, so the push requests leave in the order they were asked for.
   */
  private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "ikpush-background");
    thread.setDaemon(true);
    return thread;
  });

  private PushUtils() {
  }

  public static void executeInBackground(Runnable runnable) {
    BACKGROUND.execute(runnable);
  }

  /** Whether the user lets the app post notifications; before API 24 there is no switch to read. */
  public static boolean isNotificationsEnabled(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return true;
    }
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    return manager != null && manager.areNotificationsEnabled();
  }

  /** Whether this process is the app's main one (named after the package); true if unknown. */
  public static boolean isMainProcess(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pid == Process.myPid()) {
          return context.getPackageName().equals(process.processName);
        }
      }
    }
    return true;
  }

  /** The application's manifest meta-data, or null. */
  public static Bundle getMetaData(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}

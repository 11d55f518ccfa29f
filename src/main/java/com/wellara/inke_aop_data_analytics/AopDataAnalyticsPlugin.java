/*
 * Connects a Flutter method channel to an auto-tracking library. On "init" the handler reads an
 * app id, plus an optional config URL and tokens, from the call's argument map. It also reads a
 * string from the app's manifest meta-data. It puts all of these into an AutoTrackConfig and
 * starts tracking on the process Application. The meta-data string is kept in a field, so
 * "getPrefix" returns whatever the last "init" read, or "" if "init" has not run yet.
 */
package com.wellara.inke_aop_data_analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** AopDataAnalyticsPlugin */
public class AopDataAnalyticsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Set only by "init". It can end up null when the manifest meta-data has no string under the
   * looked-up key.
   */
  private String prefix = "";

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the name the Dart side uses, or calls never arrive here.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_aop_data_analytics");
    channel.setMethodCallHandler(this);
  }

  /**
   * Reaches the running Application by reflection on ActivityThread.currentApplication, so no
   * context from the binding is needed. Any reflection failure is printed and turned into null, so
   * callers may receive null.
   */
  private Application currentApplication() {
    try {
      Application application =
        (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null,
          (Object[]) null);
      if (application != null) {
        return application;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if(call.method.equals("init")) {
      // A call with no arguments answers false instead of an error. A missing appId is reported as
      // an error with code "-1".
      if (call.arguments == null) {
        result.success(false);
        return;
      }

      if (call.argument("appId") == null) {
        result.error(String.valueOf(-1), "appId can not be null!", "appId can not be null!");
        return;
      }
      // The value is cast to String without a check. A non-string appId throws ClassCastException
      // here.
      String appId = call.argument("appId");
      // Optional values default to "" so the config never carries null for them.
      String configUrl = "";
      String appToken = "";
      String userToken = "";
      if (call.argument("configUrl") != null) {
        configUrl = call.argument("configUrl");
      }

      if (call.argument("appToken") != null) {
        appToken = call.argument("appToken");
      }

      if (call.argument("userToken") != null) {
        userToken = call.argument("userToken");
      }

      prefix = getMetaDataString(currentApplication(), "");
      String biz = prefix;
      AutoTrackConfig config = new AutoTrackConfig();
      config.appid = appId;
      config.appToken = appToken;
      config.userToken = userToken;
      config.configUrl = configUrl;
      config.biz = biz;
      // Debug mode is forced off no matter what the caller sends.
      config.debuggable = false;
      AutoTrackManager.getInstance().initAutoTrack(currentApplication(), config);
      result.success(true);
    } else if (call.method.equals("getPrefix")) {
      result.success(prefix);
    } else {
      result.notImplemented();
    }
  }

  /**
   * Requests GET_META_DATA so that ApplicationInfo.metaData is filled in. Returns "" when the
   * bundle is absent or the lookup throws, and otherwise whatever Bundle.getString yields. The
   * context must be non-null, because it is used before the try block.
   */
  public static String getMetaDataString(Context context, String key) {
    String result = "";
    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    try {
      appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo != null && appInfo.metaData != null) {
        result = appInfo.metaData.getString(key);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}

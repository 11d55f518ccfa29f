/*
 * Answers calls from Dart on the "venus_serviceinfo" channel: it reports the Android release, and
 * looks up a service URL or the app key through the ServiceInfoService held by CoreFramework. The
 * channel is created and bound to this handler when the plugin is attached to an engine, and
 * unbound when it is detached.
 */
package com.bralevex.venus_serviceinfo;

import android.os.Build;

import androidx.annotation.NonNull;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class VenusServiceInfoPlugin implements FlutterPlugin, MethodCallHandler {
  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "venus_serviceinfo");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("getUrl")) {
      // The call's argument is read as the service key string; if the lookup throws, the exception
      // is logged and url stays empty.
      String serviceKey = call.arguments();
      String url = "";
      try {
        ServiceInfoService service = CoreFramework.getInstance().getService(ServiceInfoService.class);
        url = service.getUrl(serviceKey);
      }catch (Exception e){
        IKLog.i("venusServiceInfo:getUrl" + e.toString());
      }
      // Dart receives an empty string whenever StringUtils reports the URL as empty, and exactly
      // one success result is sent on either branch.
      if (StringUtils.isEmpty(url)){
        url = "";
        result.success(url);
      }else {
        result.success(url);
      }
    } else if (call.method.equals("getAppkey")) {
      // The app key is passed to Dart as returned, null included (also when the lookup fails).
      String appKey = null;
      try {
        ServiceInfoService service = CoreFramework.getInstance().getService(ServiceInfoService.class);
        appKey = service.getAppkey();
      }catch (Exception e){
        IKLog.i("venusServiceInfo:getAppkey" + e.toString());
      }
      result.success(appKey);
    }else {
      // Any other method name goes back to Dart as not implemented.
      result.notImplemented();
    }

  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clearing the handler stops calls from reaching this plugin after detach.
    channel.setMethodCallHandler(null);
  }
}

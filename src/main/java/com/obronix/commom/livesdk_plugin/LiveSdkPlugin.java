/*
 * Flutter plugin entry point that opens the "livesdk_plugin" method channel, hands it to the
 * LiveSdkDelegate singleton, and forwards every incoming call to that delegate. Detaching removes
 * the call handler and has the delegate drop its invite listener.
 */
package com.obronix.commom.livesdk_plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/** LiveSdkPlugin */
public class LiveSdkPlugin implements FlutterPlugin, MethodCallHandler {
  private MethodChannel methodChannel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    methodChannel =
        new MethodChannel(
            flutterPluginBinding.getFlutterEngine().getDartExecutor(), "livesdk_plugin");
    methodChannel.setMethodCallHandler(this);

    LiveSdkDelegate.getInstance().attach(
        flutterPluginBinding.getApplicationContext(),
        flutterPluginBinding.getTextureRegistry(),
        methodChannel);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clearing the handler first stops new calls from reaching the delegate while release runs.
    methodChannel.setMethodCallHandler(null);
    LiveSdkDelegate.getInstance().release();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // The boolean returned by the delegate is ignored, because dispatchMethodCall has already
    // answered the result.
    LiveSdkDelegate.getInstance().dispatchMethodCall(call, result);
  }

}

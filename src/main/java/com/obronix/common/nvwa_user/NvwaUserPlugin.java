/*
 * Connects Flutter to the native user SDK. On engine attach it opens a method channel, sets itself
 * as the handler and lets the router register its handlers, then forwards every incoming call to
 * that router. The activity lifecycle callbacks keep the router's current Activity in step. They
 * pass the new Activity on attach or reattach and null whenever it detaches.
 */
package com.obronix.common.nvwa_user;

import androidx.annotation.NonNull;

import com.obronix.common.nvwa_user.router.UserMethodRouter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class NvwaUserPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  /**
   * One router per plugin instance, holding the name-to-handler table that attach builds.
   */
  private UserMethodRouter router = new UserMethodRouter();

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    setupChannel(flutterPluginBinding.getBinaryMessenger());
    // The handler table is filled here, and a dispatch before this point would find no entry and
    // use the fallback handler.
    router.attach(flutterPluginBinding);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Stops the channel from delivering calls; the router keeps its handlers and context.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    router.dispatch(call, result);
  }


  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    router.setActivity(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // During a configuration change no Activity is available until the reattach callback supplies
    // the new one.
    router.setActivity(null);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    router.setActivity(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivity() {
    router.setActivity(null);
  }

  private void setupChannel(BinaryMessenger messenger) {
    // The name must equal the channel name used on the Dart side, or calls never arrive here.
    channel = new MethodChannel(messenger, "com.wellara.nvwa/nvwa_user");
    channel.setMethodCallHandler(this);
  }
}

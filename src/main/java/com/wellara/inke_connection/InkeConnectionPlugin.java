/*
 * Connects Flutter to a connection facade over one method channel and two event channels. One
 * event channel forwards received messages as JSON text; the other carries the status maps built
 * by ConnectionEventListener. "init" checks that sessionId and configUrl are present, then sets up
 * the network evaluator, the facade builder and its observers, the config manager, and a message
 * listener. The other commands mostly pass their argument to ConnAdapter's static methods and
 * answer true, or false when no argument came. The sinks are static and are set and cleared by
 * each stream's onListen and onCancel, so anything arriving while no Dart listener exists is
 * dropped.
 */
package com.wellara.inke_connection;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.conn.connection.Connection;
import com.wellara.conn.message.send.SendCallback;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.NetEvaluator;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONObject;

/** InkeConnectionPlugin */
public class InkeConnectionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel methodChannel;
  /**
   * Bound to the main looper, so sink writes and send-result logging run on the platform thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * These are static so that ConnectionEventListener can reach statusSink without a plugin
   * reference. A later attach replaces them.
   */
  public static EventChannel receiveMessageChannel;
  public static EventChannel statusChannel;
  public static EventChannel.EventSink receiveSink;
  public static EventChannel.EventSink statusSink;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_connection");
    methodChannel.setMethodCallHandler(this);
    receiveMessageChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_connection_receive_message_channel");
    receiveMessageChannel.setStreamHandler(
      new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object arguments, EventChannel.EventSink eventSink) {
          // The sink stays valid until onCancel, which sets it back to null. Null means nobody is
          // listening.
          receiveSink = eventSink;
        }
        @Override
        public void onCancel(Object arguments) {
          receiveSink = null;
        }
      }
    );

    statusChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_connection_status_channel");
    statusChannel.setStreamHandler(
      new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object arguments, EventChannel.EventSink eventSink) {
          statusSink = eventSink;
        }
        @Override
        public void onCancel(Object arguments) {
          statusSink = null;
        }
      }
    );
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Only the method handler is cleared. The stream handlers and the static sinks remain as they
    // are.
    methodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if(call.method.equals("init")) {
      // Unlike the other plugins, "init" here reports missing arguments as errors with code "-1"
      // instead of answering false.
      if (call.arguments == null) {
        result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
        return;
      }

      if (call.argument("sessionId") == null) {
        result.error(String.valueOf(-1), "sessionId can not be null!", "sessionId can not be null!");
        return;
      }

      // Accepts any Number, because a Dart int arrives as Integer when it fits in 32 bits and as
      // Long otherwise. A non-numeric value throws ClassCastException.
      long sessionId = ((Number) call.argument("sessionId")).longValue();

      if (call.argument("configUrl") == null) {
        result.error(String.valueOf(-1), "configUrl can not be null!", "configUrl can not be null!");
        return;
      }

      String configUrl = call.argument("configUrl");

      NetEvaluator.getInstance().init(currentApplication());
      InKeConnFacade.ConnBuilder builder = InKeConnFacade.getInstance().Builder();
      builder.setSessionId(com.wellara.conn.core.uint.UIntUtil.fromLong(sessionId));
      // The lambda reads AtomManager each time the facade invokes it, so it supplies the atom
      // parameters as they are at that moment, not as they were during init.
      builder.setAtomProvider(() -> com.quavatro.ingkee.atom.AtomManager.getInstance().getAtomModel().getParams().toJson());
      builder.setConfigAdapter(new com.wellara.conn.adapter.config.ConnConfigAdapter());
      builder.setTracker(new TrackCa());
      // A new listener is created on every init. Its reports reach Flutter only through the static
      // statusSink.
      builder.setStateObserver(new ConnectionEventListener());
      builder.setApplication(currentApplication());
      builder.init(currentApplication());
      // The config manager receives the same configUrl and sessionId that were validated above.
      com.wellara.conn.adapter.config.ConnConfigManager.getInstance().init(currentApplication(), configUrl, sessionId);
      com.wellara.conn.adapter.ConnAdapter.registerMessageListener("", "", new com.wellara.conn.core.msg.MessageListener() {
        @Override
        public void onNewMsg(final JSONObject message) {
          // Messages are dropped when no Dart listener is attached or the message is null.
          // Otherwise they are posted to the main thread.
          if (receiveSink == null || message == null) {
            return;
          }
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (message != null) {
                try {
                  // The message is sent as its JSON text. Any exception from the sink is printed
                  // and swallowed, so one bad delivery does not stop later ones.
                  receiveSink.success(message.toString());
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          });
        }
      });

      result.success(true);
    } else if (call.method.equals("start")) {
      if (call.arguments == null) {
        result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
        return;
      }

      if (call.argument("uid") == null) {
        result.error(String.valueOf(-1), "uid can not be null!", "uid can not be null!");
        return;
      }

      // Widened from any Number, the same way as sessionId.
      long uid = ((Number) call.argument("uid")).longValue();
      com.wellara.conn.adapter.ConnAdapter.start(uid);
      result.success(true);
    } else if (call.method.equals("stop")) {
      com.wellara.conn.adapter.ConnAdapter.stop();
      result.success(true);
    } else if (call.method.equals("sendMessage")) {
      Object map = call.arguments;

      if (map != null) {
        // The argument must be a map, which is how a Dart Map arrives, and it is copied into a
        // JSONObject. The true reply only means the message was handed off; the callbacks just log
        // the outcome on the main thread.
        com.wellara.conn.adapter.ConnAdapter.sendMessage(new JSONObject((Map<String,?>)map), new SendCallback() {
          @Override
          public void onSuccess(final JSONObject message) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                Log.d("flutter", "send msg success: " + message.toString());
              }
            });
          }

          @Override
          public void onFail(int fail, final Throwable error) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                Log.d("flutter", "send msg failed");
              }
            });
          }
        });
        result.success(true);
      } else {
        result.success(false);
      }
    } else if (call.method.equals("subscribe")) {
      Object biz = call.arguments;

      if (biz != null) {
        // subscribe, unsubscribe and syncHistory pass the raw argument as a string.
        com.wellara.conn.adapter.ConnAdapter.subscribe(biz.toString());
        result.success(true);
      } else {
        result.success(false);
      }
    } else if (call.method.equals("unsubscribe")) {
      Object biz = call.arguments;

      if (biz != null) {
        com.wellara.conn.adapter.ConnAdapter.unsubscribe(biz.toString());
        result.success(true);
      } else {
        result.success(false);
      }
    } else if (call.method.equals("syncHistory")) {
      Object s = call.arguments;

      if (s != null) {
        com.wellara.conn.adapter.ConnAdapter.syncHistory(s.toString());
        result.success(true);
      } else {
        result.success(false);
      }
    } else if (call.method.equals("isAvailable")) {
      // Answers false when the facade has no current connection.
      Connection connection = InKeConnFacade.getInstance().getLauncher().getConnection();

      if (connection != null) {
        result.success(connection.isAvailable());
      } else {
        result.success(false);
      }
    } else {
      result.notImplemented();
    }
  }

  /**
   * Looks up the process Application by reflection. Any failure is printed and returns null.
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
}

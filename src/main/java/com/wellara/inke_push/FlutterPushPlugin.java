/*
 * Bridges a native push SDK to Flutter: a method channel forwards init, bind, unbind and
 * bindByDeviceId calls to PushFacade, and two event channels carry passthrough messages and
 * notification payloads back to Dart. Attaching also registers a PushListener whose callbacks post
 * to the main thread before touching either event sink. Notification payloads reach Dart only
 * after handleInit has set the ready flag on the shared PendingPushManager. Payloads queued in
 * that manager are replayed when Dart starts listening on the notification stream, again only once
 * the flag is set.
 */
package com.wellara.inke_push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.utils.CollectionUtils;
import com.quavatro.ingkee.atom.AtomManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FlutterPushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel methodChannel;

    /**
     * Holds the sink while Dart listens on the passthrough stream and is nulled on cancel;
     * onReceive drops messages while it is null.
     */
    private EventChannel.EventSink passthroughSink;

    /**
     * Holds the sink while Dart listens on the notification stream; it is read from posted
     * runnables, so every use checks it for null first.
     */
    private EventChannel.EventSink notificationSink;

    private Handler mainHandler;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Created before the listener is registered below because each listener callback posts to
        // it.
        mainHandler = new Handler(Looper.getMainLooper());
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push");
        methodChannel.setMethodCallHandler(this);
        //透传消息
        EventChannel passThroughEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push_channel_passthrough");

        passThroughEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {

                    @Override
                    public void onCancel(Object arguments) {
                        passthroughSink = null;
                    }

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        passthroughSink = events;
                    }
                }
        );

        //通知栏推送，点击事件
        EventChannel onNotificationEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push_channel_notification");
        onNotificationEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {

                    @Override
                    public void onCancel(Object arguments) {
                        notificationSink = null;
                    }

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        notificationSink = events;
                        // The list is the manager's own list, so iterator.remove takes each
                        // replayed payload out of the shared queue and it is sent once. If init
                        // has not yet set the ready flag, the payloads stay queued for a later
                        // listener.
                        List<JSONObject> jsonObjectList = PendingPushManager.getInstance().getPendingMessages();
                        if (CollectionUtils.isEmpty(jsonObjectList)) {
                            return;
                        } else if (PendingPushManager.getInstance().getFlutterReady()) {
                            Iterator<JSONObject> iterator = jsonObjectList.iterator();
                            while (iterator.hasNext()) {
                                if (notificationSink != null) {
                                    JSONObject json = iterator.next();
                                    notificationSink.success(json.toString());
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
        );

        // A new listener is registered with PushFacade on each attach. Every callback posts to
        // mainHandler, so sink calls are made on the main thread.
        PushFacade.getInstance().registerPushListener(new PushListener() {
            public boolean dispatchNotificationMsg(Context context, int channelType, final JSONObject json) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Before init has succeeded this listener sends nothing and does not queue
                        // the payload.
                        if (!PendingPushManager.getInstance().getFlutterReady()) {
                            //app还没启动，不做任何事件
                        } else {
                            // If the package's MainActivity is in no running task, the app is
                            // launched and the payload sent 50 ms later from the main thread.
                            // Otherwise the payload is sent at once. In both cases it is dropped
                            // if no Dart listener is attached.
                            if (!PendingPushManager.getInstance().isLaunchActivityRunning(context)) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PendingPushManager.getInstance().launchApp(context);
                                        if (notificationSink != null) {
                                            notificationSink.success(json.toString());
                                        }
                                    }
                                }, 50L);
                            } else {
                                if (notificationSink != null) {
                                    notificationSink.success(json.toString());
                                }
                            }
                        }
                    }
                });
                // The payload is logged whether or not it was forwarded, and the method returns
                // false in every case.
                Log.d("flutter", String.format(Locale.US, "channelType = %d, link = %s", channelType, json));
                return false;
            }

            @Override
            public void onReceive(Context context, int channelType, final JSONObject json) {
                // Passthrough messages are sent as JSON text and do not depend on the ready flag.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (passthroughSink != null) {
                            passthroughSink.success(json.toString());
                        }
                    }
                });
            }

            @Override
            public void onNotification(Context context, int channelType, String errorMessage) {
            }
        });
    }


    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clears the handler so method calls arriving after detach are no longer routed to this
        // instance.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(final MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("init")) {
            handleInit(call, result);
        } else if ("bind".equals(call.method)) {

            // bind and unbind both need an integer uid. If it is missing, the reply is an error
            // with code "-1", and success is not sent.
            if (call.argument("uid") == null) {
                final String message = "appName can not be null";
                result.error("-1", message, message);
                return;
            } else {
                Integer uid = call.argument("uid");
                PushFacade.getInstance().registerWhenLogin(uid);
            }
            result.success(true);
        } else if ("unbind".equals(call.method)) {
            if (call.argument("uid") == null) {
                final String message = "appName can not be null";
                result.error("-1", message, message);
                return;
            } else {
                Integer uid = call.argument("uid");
                PushFacade.getInstance().unRegisterWhenLogout(uid);
            }
            result.success(true);
        } else if ("bindByDeviceId".equals(call.method)) {
            // Takes no arguments and always replies true.
            PushFacade.getInstance().registerByDeviceId();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Checks appName, registerUrl and deviceRegisterUrl in that order and stops at the first one
     * missing with error "-1". With no arguments at all it replies success(false) instead of an
     * error. The android map is required, and the ready flag is set only after PushFacade.init has
     * returned.
     */
    private void handleInit(final MethodCall call, MethodChannel.Result result) {
        if (call.arguments != null) {
            final String appName = getStringArgument("appName", call);
            if (appName == null) {
                final String message = "param can not be null";
                result.error("-1", message, "appName");
                return;
            }
            final String registerUrl = getStringArgument("registerUrl", call);
            if (registerUrl == null) {
                final String message = "registerUrl can not be null";
                result.error("-1", message, message);
                return;
            }
            final String deviceRegisterUrl = getStringArgument("deviceRegisterUrl", call);
            if (deviceRegisterUrl == null) {
                final String message = "deviceRegisterUrl can not be null";
                result.error("-1", message, message);
                return;
            }
            if (call.argument("android") != null) {
                // Missing keys in the android map default to an empty string, which later turns
                // off channel creation.
                String groupId = "", groupName = "", channelId = "", channelName = "";
                HashMap<String, String> paramsMap = call.argument("android");
                if (paramsMap.get("groupId") != null) {
                    groupId = paramsMap.get("groupId");
                }
                if (paramsMap.get("groupName") != null) {
                    groupName = paramsMap.get("groupName");
                }
                if (paramsMap.get("channelId") != null) {
                    channelId = paramsMap.get("channelId");
                }
                if (paramsMap.get("channelName") != null) {
                    channelName = paramsMap.get("channelName");
                }
                // Final copies are needed because the anonymous PushConfig below captures them.
                final String finalGroupId = groupId;
                final String finalGroupName = groupName;
                final String finalChannelId = channelId;
                final String finalChannelName = channelName;
                PushFacade.getInstance().init(getCurrentApplication(), new PushFacade.PushConfig() {
                    @Override
                    public String getAppName() {
                        return appName;
                    }

                    @Override
                    public String getRegisterUrl() {
                        return registerUrl;
                    }

                    @Override
                    public String getDeviceRegisterUrl() {
                        return deviceRegisterUrl;
                    }

                    @Override
                    public String getSmid() {
                        // Both the smid and the atom map are read from AtomManager each time
                        // PushFacade asks, not captured at init.
                        return AtomManager.getInstance().getAtomModel().getSmid();
                    }

                    @Override
                    public Map<String, String> getAtomMap() {
                        return AtomManager.getInstance().getAtomModel().getAtomMap();
                    }

                    @Override
                    public void createNotificationChannel(NotificationManager notificationManager) {
                        // The group and channel are created only when all four values are
                        // non-empty. For example, {groupId:"g", groupName:"G", channelId:"c"} with
                        // no channelName creates neither.
                        if (!TextUtils.isEmpty(finalGroupId) &&
                                !TextUtils.isEmpty(finalGroupName) &&
                                !TextUtils.isEmpty(finalChannelId) &&
                                !TextUtils.isEmpty(finalChannelName)) {
                            //创建Group
                            NotificationChannelGroup group = new NotificationChannelGroup(finalGroupId, finalGroupName);
                            notificationManager.createNotificationChannelGroup(group);
                            //创建Channel
                            NotificationChannel channel = new NotificationChannel(finalChannelId, finalChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                            // Puts the channel in the group created just above, which is why the
                            // group is created first.
                            channel.setGroup(finalGroupId);
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                });
                // This flag turns on forwarding in dispatchNotificationMsg and the replay in
                // onListen. It is set only on this success path.
                PendingPushManager.getInstance().setFlutterReady(true);
                result.success(true);
            } else {
                final String message = "android can not be null";
                result.error("-1", message, message);
            }
        } else {
            result.success(false);
        }
    }


    /**
     * Returns null when the key is absent, and the callers treat that as a missing parameter.
     */
    private String getStringArgument(String value, MethodCall call) {
        return call.argument(value);
    }


    /**
     * Gets the process Application by reflectively calling ActivityThread.currentApplication. Any
     * reflection failure is printed and null is returned, and that value is passed into
     * PushFacade.init as it is.
     */
    private Application getCurrentApplication() {

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            Object app = currentApplication.invoke(null, (Object[]) null);

            if (app != null) {
                return (Application) app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

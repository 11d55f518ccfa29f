/*
 * Handles Flutter's IM lifecycle calls (init, login, logout and content-type registration) and
 * keeps one long-connection listener that relays chosen push messages back to Dart as
 * onLongConnectionListener events. The methods can be reached only after registerMethods adds them
 * to the router. Each method answers its reply directly before returning and passes no callback to
 * the service. Registering and unregistering are paired through the static longConnectionListener
 * field.
 */
package com.obronix.common.nvwa_im.conversation;

import android.os.Build;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.newimcomponent.ImServiceLocator;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.nvwa_im.NvwaImDelegate;
import com.obronix.common.nvwa_im.ImPushTypes;
import com.obronix.common.nvwa_im.MethodRegistry;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.LongConverter;
import com.obronix.common.nvwa_im.util.ThreadUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImHandler {

    /**
     * Holds at most one listener for every handler (each engine attach makes a new handler).
     * Registering again replaces it, and unregistering sets it back to null.
     */
    private static ImLongConnectionListener longConnectionListener;

    MethodRegistry router;

    public ImHandler(MethodRegistry router) {
        this.router = router;
    }

    public void registerMethods() {
        router.register("init", this::init);
        router.register("login", this::login);
        router.register("logout", this::logout);
        router.register("release", this::release);
        router.register("registerContentType", this::registerContentType);
        router.register("registerLongConnectionListener", this::registerLongConnectionListener);
        router.register("unRegisterImLongConnectionListener", this::unRegisterLongConnectionListener);
        router.register("getPlatformVersion", this::getPlatformVersion);
    }

    /**
     * Unlike the other methods, this one replies with a bare string instead of a ResponseMaps map.
     */
    private void getPlatformVersion(MethodCall methodCall, MethodChannel.Result reply) {
        reply.success("Android " + Build.VERSION.RELEASE);
    }

    /**
     * The service is initialised first, and then a fixed set of seven content types is registered.
     * Success is sent only after all of these calls return.
     */
    private void init(MethodCall methodCall, MethodChannel.Result reply) {
        ImServiceLocator.getService().init();
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(1);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(2);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(30);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(31);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(32);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(33);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(34);
        reply.success(ResponseMaps.success());
    }

    /**
     * uid may arrive as Integer or Long, so it goes through LongConverter. user_model is passed on
     * as decoded. The reply is sent as soon as the login call returns, because no completion
     * listener is given.
     */
    private void login(MethodCall methodCall, MethodChannel.Result reply) {
        long uid = LongConverter.toLong(methodCall.argument("uid"));
        Object userModel = methodCall.argument("user_model");
        ImServiceLocator.getService().login(uid, userModel);
        reply.success(ResponseMaps.success());
    }

    private void logout(MethodCall methodCall, MethodChannel.Result reply) {
        ImServiceLocator.getService().logout();
        reply.success(ResponseMaps.success());
    }

    private void registerContentType(MethodCall methodCall, MethodChannel.Result reply) {
        // A null argument and an empty list both get failure code -1, and in that case no type is
        // registered.
        List<Integer> contentTypes = methodCall.argument("content_type");
        if (contentTypes != null && contentTypes.size() != 0) {
            // Each element is unboxed to int, so the list must hold no null entries.
            for (int contentType : contentTypes) {
                CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(contentType);
            }
            reply.success(ResponseMaps.success());
        } else {
            reply.success(ResponseMaps.failure(-1, "contentTypes null"));
        }

    }

    private void registerLongConnectionListener(MethodCall methodCall, MethodChannel.Result reply) {

        // The old listener is removed before it is replaced, so the service never keeps two
        // listeners from here. With two, each push would be forwarded twice.
        if (longConnectionListener != null) {
            ImServiceLocator.getService().unRegisterImLongConnectionListener(longConnectionListener);
        }

        longConnectionListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(final String type, final JSONObject content) {

                // Only message types listed in ImPushTypes are forwarded to Flutter
                for (int i = 0; i < ImPushTypes.PUSH_MSG_TYPES.length; i ++) {

                    if (type.equals(ImPushTypes.PUSH_MSG_TYPES[i])) {

                        // The event is posted to the main thread because Flutter requires channel
                        // messages to be sent from the platform thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Map map = new HashMap();
                                map.put("tp", type);
                                // A null content becomes an empty string, so Dart always receives
                                // a String under "message".
                                map.put("message", content == null ? "" : content.toString());

                                // Dart gets a success wrapper around {"tp": type, "message":
                                // content JSON text}.
                                NvwaImDelegate.getInstance().sendEvent("onLongConnectionListener", ResponseMaps.successWithData(map));
                            }
                        });

                        // Stops at the first match, so a type listed twice in
                        // PUSH_MSG_TYPES is forwarded only once.
                        return;
                    }

                }
            }
        };

        // The reply is sent after registration whether or not any message ever arrives.
        ImServiceLocator.getService().registerLongConnectionListener(longConnectionListener);
        reply.success(ResponseMaps.success());
    }

    /**
     * No service call is made; release only answers success.
     */
    private void release(MethodCall methodCall, MethodChannel.Result reply) {
        reply.success(ResponseMaps.success());
    }

    private void unRegisterLongConnectionListener(MethodCall methodCall, MethodChannel.Result reply) {
        // The field is cleared afterwards, so a later register call has no stale listener to
        // unregister.
        ImServiceLocator.getService().unRegisterImLongConnectionListener(longConnectionListener);
        longConnectionListener = null;
        reply.success(ResponseMaps.success());
    }
}

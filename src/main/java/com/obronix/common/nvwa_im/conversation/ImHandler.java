package com.obronix.common.nvwa_im.conversation;

import android.os.Build;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.newimcomponent.ImManager;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.nvwa_im.FlutterInvoker;
import com.obronix.common.nvwa_im.ImConstants;
import com.obronix.common.nvwa_im.MethodRouter;
import com.obronix.common.nvwa_im.entity.ResponseBuilder;
import com.obronix.common.nvwa_im.util.NumberUtil;
import com.obronix.common.nvwa_im.util.ThreadUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles IM lifecycle calls from Flutter (init, login, logout), content type registration, and
 * forwarding of long connection messages.
 */
public class ImHandler {

    /**
     * Holds at most one listener. Registering again replaces it, and unregistering sets it back to
     * null.
     */
    private ImLongConnectionListener longConnectionListener;

    MethodRouter router;

    public ImHandler(MethodRouter router) {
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

    private void getPlatformVersion(MethodCall methodCall, MethodChannel.Result reply) {
        reply.success("Android " + Build.VERSION.RELEASE);
    }

    private void init(MethodCall methodCall, MethodChannel.Result reply) {
        ImManager.getInstance().init();
        // Registers a fixed set of content types on every init. registerContentType can add more
        // later.
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(1);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(2);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(30);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(31);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(32);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(33);
        CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(34);
    }

    private void login(MethodCall methodCall, MethodChannel.Result reply) {
        long uid = NumberUtil.toLong(methodCall.argument("uid"));
        Object userModel = methodCall.argument("user_model");
        ImManager.getInstance().login(uid, userModel);
        // The reply is sent as soon as login() returns and carries no login result.
        reply.success(ResponseBuilder.success());
    }

    private void logout(MethodCall methodCall, MethodChannel.Result reply) {
        ImManager.getInstance().logout();
        reply.success(ResponseBuilder.success());
    }

    private void registerContentType(MethodCall methodCall, MethodChannel.Result reply) {
        List<Integer> contentTypes = methodCall.argument("content_type");
        // A missing or empty list is answered with error code -1, and nothing is registered.
        if (contentTypes != null && contentTypes.size() != 0) {
            for (int contentType : contentTypes) {
                CoreFramework.getInstance().getService(NvwaImFlutterService.class).registerFlutterContentType(contentType);
            }
            reply.success(ResponseBuilder.success());
        } else {
            reply.success(ResponseBuilder.error(-1, "contentTypes null"));
        }

    }

    private void registerLongConnectionListener(MethodCall methodCall, MethodChannel.Result reply) {

        // The previous listener is unregistered first, so repeated registration does not deliver
        // each message more than once.
        if (longConnectionListener != null) {
            ImManager.getInstance().unRegisterImLongConnectionListener(longConnectionListener);
        }

        longConnectionListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(final String type, final JSONObject content) {

                // Only message types listed in ImConstants are forwarded to Flutter
                for (int i = 0; i < ImConstants.LONG_CONNECTION_TYPES.length; i ++) {

                    if (type.equals(ImConstants.LONG_CONNECTION_TYPES[i])) {

                        // Flutter channel invocations must run on the platform main thread, while
                        // onNewMsg may arrive on another thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Map map = new HashMap();
                                map.put("tp", type);
                                // A null content is sent as an empty string, so Dart always
                                // receives a string under "message".
                                map.put("message", content == null ? "" : content.toString());

                                FlutterInvoker.getInstance().invokeMethod("onLongConnectionListener", ResponseBuilder.success(map));
                            }
                        });

                        // Stops at the first match, so a type listed twice in
                        // LONG_CONNECTION_TYPES is forwarded only once.
                        return;
                    }

                }
            }
        };

        ImManager.getInstance().registerLongConnectionListener(longConnectionListener);
        reply.success(ResponseBuilder.success());
    }

    private void release(MethodCall methodCall, MethodChannel.Result reply) {
    }

    private void unRegisterLongConnectionListener(MethodCall methodCall, MethodChannel.Result reply) {
        ImManager.getInstance().unRegisterImLongConnectionListener(longConnectionListener);
        // Clearing the field keeps the next registration from unregistering this listener a second
        // time.
        longConnectionListener = null;
        reply.success(ResponseBuilder.success());
    }
}

/*
 * Routes Flutter method channel calls to registered handlers and sends native events back to
 * Flutter. During init the singleton stores the channel and builds ImHandler, MessageHandler,
 * ConversationChannelHandler and GroupHandler with itself as their registry, so their method names
 * land in the handler map. dispatchCall then looks up call.method in that map. Until init has run,
 * the map has no entries, so every call is answered as not implemented and sendEvent does nothing.
 */
package com.obronix.common.nvwa_im;

import android.content.Context;
import android.util.Log;

import com.obronix.common.nvwa_im.conversation.ConversationChannelHandler;
import com.obronix.common.nvwa_im.conversation.GroupHandler;
import com.obronix.common.nvwa_im.conversation.ImHandler;
import com.obronix.common.nvwa_im.conversation.MessageHandler;
import com.obronix.common.nvwa_im.json.ImInitializer;
import com.obronix.common.nvwa_im.json.TwoArgCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NvwaImDelegate implements MethodRegistry {

    // 标准单例
    private static class InstanceHolder {
        private static final NvwaImDelegate INSTANCE = new NvwaImDelegate();
    }
    public static NvwaImDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private NvwaImDelegate() {}

    private final Map<String, TwoArgCallback<MethodCall, MethodChannel.Result>> handlers = new HashMap<>();
    private MethodChannel channel;

    public void init(Context context, MethodChannel channel) {
        ImInitializer.initialize(context);
        this.channel = channel;

        ImHandler implHandler = new ImHandler(this);
        implHandler.registerMethods();

        MessageHandler messageHandler = new MessageHandler(this);
        messageHandler.registerHandlers();

        ConversationChannelHandler conversationHandler = new ConversationChannelHandler(this);
        conversationHandler.register();

        new GroupHandler(this).registerMethods();
    }

    public boolean dispatchCall(MethodCall call, MethodChannel.Result result) {
        TwoArgCallback<MethodCall, MethodChannel.Result> handler = handlers.get(call.method);
        if (handler != null) {
            try {
                // Only exceptions thrown while the handler runs synchronously are caught here;
                // they become a "flutterJavaError" error reply, with the message text copied in.
                handler.accept(call, result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NvwaImSdkDelegate", call.method + " 桥接方法异常 " + e.getMessage());
                result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
            }
            // Returns true whenever a handler exists, even if that handler threw.
            return true;
        }
        // An unknown method name is answered with notImplemented, and false is returned.
        result.notImplemented();
        return false;
    }

    public void sendEvent(String method, Map<String, Object> params) {
        // channel stays null until init, so events sent before then are dropped without error.
        if (channel != null) {
            channel.invokeMethod(method, params);
        }
    }

    @Override
    public void register(String name, TwoArgCallback<MethodCall, MethodChannel.Result> handler) {
        // HashMap put, so registering the same name again replaces the earlier handler.
        handlers.put(name, handler);
    }
}

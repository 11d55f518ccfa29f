// Stand-in for Flutter's Android embedding: the messenger, plus hooks that play the Dart side.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * No Dart VM runs here. Tests (or a start program) play the Dart side with
 * {@link #invokeFromDart}, {@link #listen}, {@link #cancel} and read native-to-Dart calls with
 * {@link #invocationsTo}.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> invocations = new LinkedHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    // ---- BinaryMessenger (native side) ----

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result) {
        synchronized (invocations) {
            invocations.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
        }
        if (result != null) {
            result.notImplemented();
        }
    }

    // ---- Dart-side hooks ----

    /**
     * Delivers a call from Dart to the handler on {@code channel}, on the calling thread. With no
     * handler, {@code result.notImplemented()} is called. As in Flutter, a RuntimeException thrown
     * by the handler is logged and answered with {@code error("error", message, stackTrace)}; a
     * second reply to the same call throws IllegalStateException. If the handler throws after it
     * has replied, the exception is rethrown.
     */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        ReplyOnce reply = new ReplyOnce(result);
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Uncaught exception in handler for " + channel + "#" + method, e);
            if (reply.isDone()) {
                throw e; // already answered: nothing left to report the failure through
            }
            reply.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    /** Calls onListen of the stream handler on {@code channel}; IllegalStateException if none is set. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        requireStreamHandler(channel).onListen(arguments, sink);
    }

    /** Calls onCancel of the stream handler on {@code channel}; IllegalStateException if none is set. */
    public void cancel(String channel, Object arguments) {
        requireStreamHandler(channel).onCancel(arguments);
    }

    /** Native-to-Dart calls made on {@code channel} so far, oldest first (a copy). */
    public List<MethodCall> invocationsTo(String channel) {
        synchronized (invocations) {
            List<MethodCall> calls = invocations.get(channel);
            return calls == null ? Collections.emptyList() : new ArrayList<>(calls);
        }
    }

    /** Every native-to-Dart call so far, by channel, oldest first (a copy). */
    public Map<String, List<MethodCall>> allInvocations() {
        synchronized (invocations) {
            Map<String, List<MethodCall>> copy = new LinkedHashMap<>();
            invocations.forEach((channel, calls) -> copy.put(channel, new ArrayList<>(calls)));
            return copy;
        }
    }

    public void clearInvocations() {
        synchronized (invocations) {
            invocations.clear();
        }
    }

    public boolean hasMethodHandler(String channel) {
        return methodHandlers.containsKey(channel);
    }

    public boolean hasStreamHandler(String channel) {
        return streamHandlers.containsKey(channel);
    }

    private EventChannel.StreamHandler requireStreamHandler(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler set on event channel " + channel);
        }
        return handler;
    }

    /** Forwards the first reply to the caller's result (if any) and rejects later ones. */
    private static final class ReplyOnce implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        ReplyOnce(MethodChannel.Result target) {
            this.target = target;
        }

        synchronized boolean isDone() {
            return done;
        }

        private synchronized void claim() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        @Override
        public void success(Object result) {
            claim();
            if (target != null) {
                target.success(result);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            claim();
            if (target != null) {
                target.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void notImplemented() {
            claim();
            if (target != null) {
                target.notImplemented();
            }
        }
    }
}

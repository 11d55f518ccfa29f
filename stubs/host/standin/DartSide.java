// Plays the Dart side of the app's channels through the stand-in engine's DartExecutor: calls a
// channel method and waits for its reply, listens on an event channel, and converts JSON
// arguments to the values Flutter's standard codec delivers.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public class DartSide {

    /** The answer to one call: success, error or notImplemented. */
    public static class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile boolean notImplemented;

        @Override
        public synchronized void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        @Override
        public synchronized void notImplemented() {
            notImplemented = true;
            done = true;
        }

        public boolean isSuccess() {
            return done && errorCode == null && !notImplemented;
        }

        @Override
        public String toString() {
            if (!done) return "no reply";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return "success " + value;
        }
    }

    /** The events one listener received. */
    public static class Events implements EventChannel.EventSink {
        public final List<Object> events = new ArrayList<>();

        @Override
        public synchronized void success(Object event) {
            events.add(event);
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            events.add("error " + code + ": " + message);
        }

        @Override
        public synchronized void endOfStream() {
            events.add("endOfStream");
        }

        public synchronized List<Object> list() {
            return new ArrayList<>(events);
        }
    }

    public static final long TIMEOUT_MS = 15000;

    public static DartExecutor dart() {
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        return engine.getDartExecutor();
    }

    /** Calls a channel method and runs the main looper until the reply comes (or time runs out). */
    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart().invokeFromDart(channel, method, arguments, reply);
        waitFor(() -> reply.done);
        return reply;
    }

    public static Events listen(String channel, Object arguments) {
        Events events = new Events();
        dart().listen(channel, arguments, events);
        idle();
        return events;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper that long while other threads work (at most TIMEOUT_MS). */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, at most TIMEOUT_MS. */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.met()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JSON text as the standard codec delivers it (HashMap, ArrayList, Integer/Long, Double). */
    public static Object fromJson(String json) throws Exception {
        if (json == null || json.trim().isEmpty()) return null;
        return convert(new JSONArray("[" + json + "]").get(0));
    }

    private static Object convert(Object value) throws Exception {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }
}

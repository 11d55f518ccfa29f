// Stand-in for Flutter's Android embedding: the messenger the stand-in's channels route through.
package io.flutter.plugin.common;

/**
 * Unlike Flutter's byte-level messenger, this works on decoded calls. DartExecutor is the only
 * implementation; MethodChannel and EventChannel talk to it through these methods.
 */
public interface BinaryMessenger {
    /** Sets (or, with null, clears) the native handler for calls from Dart on {@code channel}. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sets (or, with null, clears) the native stream handler for the event channel {@code channel}. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Native to Dart call. {@code result} may be null. */
    void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result);
}

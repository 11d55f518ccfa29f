// Stand-in for the JPush client SDK (cn.jpush.android; no registry serves it: the served
// io.github.jpush artifacts are JPush's server-side client). It keeps whether the app initialized
// and the registration id JPush's server issues, and delivers to the app's receiver for
// cn.jpush.android.intent.RECEIVE_MESSAGE as the SDK does. The start or a test plays the server
// through the deliver* hooks.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static boolean initialized;
    private static String registrationId;

    public static void init(Context context) {
        initialized = true;
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void deliverRegistrationId(Context context, String id) {
        send(context, new Intent().putExtra("registrationId", id));
        registrationId = id;
    }

    /** A custom (pass-through) message: its text and its extra. */
    public static void deliverMessage(Context context, String message, String extra) {
        send(context, new Intent().putExtra("message", message).putExtra("extra", extra));
    }

    /** The user opened a notification whose extras are given. */
    public static void deliverNotificationOpened(Context context, String extras) {
        send(context, new Intent().putExtra("notificationExtras", extras));
    }

    /** Refused (IllegalStateException) unless the app initialized JPush. */
    private static void send(Context context, Intent intent) {
        if (!initialized) {
            throw new IllegalStateException("the app has not initialized JPush");
        }
        context.sendBroadcast(intent.setAction(ACTION).setPackage(context.getPackageName()));
    }
}

// Stand-in for JPush's notification message: its extras only.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}

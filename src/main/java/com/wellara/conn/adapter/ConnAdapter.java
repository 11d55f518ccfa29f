package com.wellara.conn.adapter;

import android.util.Log;

import com.wellara.conn.core.msg.MessageListener;
import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.wellara.conn.core.protocol.MsgTypes;
import com.wellara.conn.message.send.SendCallback;
import com.wellara.conn.message.send.SendRequest;
import com.wellara.facade.InKeConnFacade;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection's operations for the app, on the one process-wide client, and the routing of
 * pushes: an observer registered with a key gets the messages whose event ("b"."ev") is that key,
 * with a type those that carry an item ("ms"[]."tp") of that type; an empty key or type matches
 * every message.
 */
public final class ConnAdapter {

    private static final String TAG = "ConnAdapter";
    private static final int SEND_RETRIES = 1;

    private static class Registration {
        final String key;
        final String type;
        final MsgDataCenterObserver observer;

        Registration(String key, String type, MsgDataCenterObserver observer) {
            this.key = key == null ? "" : key;
            this.type = type == null ? "" : type;
            this.observer = observer;
        }

        boolean matches(JSONObject message) {
            JSONObject broadcast = message.optJSONObject("b");
            if (!key.isEmpty() && (broadcast == null || !key.equals(broadcast.optString("ev")))) {
                return false;
            }
            if (type.isEmpty()) {
                return true;
            }
            JSONArray items = message.optJSONArray("ms");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && type.equals(item.optString("tp"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private ConnAdapter() {
    }

    /** Connects as uid; refused (logged) until init has given the connection its settings. */
    public static void start(long uid) {
        InKeConnFacade facade = InKeConnFacade.getInstance();
        if (!facade.isInitialized()) {
            Log.w(TAG, "start(" + uid + ") before init: the connection has no settings, init first");
            return;
        }
        facade.getLauncher().getClient().start(uid);
    }

    public static void stop() {
        InKeConnFacade.getInstance().getLauncher().getClient().stop();
    }

    /** Sends a message; one retry after the next login when it finds no connection or no reply. */
    public static void send(JSONObject message, SendCallback callback) {
        InKeConnFacade.getInstance().send(SendRequest.newBuilder(MsgTypes.JSON_MSG, message)
                .setCallback(callback).setRetryCount(SEND_RETRIES).build());
    }

    public static void sendMessage(JSONObject message, SendCallback callback) {
        send(message, callback);
    }

    public static void subscribe(String topic) {
        InKeConnFacade.getInstance().getLauncher().getClient().subscribe(topic);
    }

    public static void unsubscribe(String topic) {
        InKeConnFacade.getInstance().getLauncher().getClient().unsubscribe(topic);
    }

    public static void syncHistory(String topic) {
        InKeConnFacade.getInstance().getLauncher().getClient().syncHistory(topic);
    }

    public static void syncHistoryMsg(String topic) {
        syncHistory(topic);
    }

    public static void registerMsgObserver(String key, String type, MsgDataCenterObserver observer) {
        if (observer != null) {
            registrations.add(new Registration(key, type, observer));
        }
    }

    public static void registerMessageListener(String key, String type, MessageListener listener) {
        registerMsgObserver(key, type, listener);
    }

    public static void unregisterMsgObserver(MsgDataCenterObserver observer) {
        registrations.removeIf(registration -> registration.observer == observer);
    }

    /** Hands a pushed message to each observer registered for it. */
    public static void dispatch(JSONObject message) {
        for (Registration registration : registrations) {
            if (registration.matches(message)) {
                try {
                    registration.observer.onNewMsg(message);
                } catch (RuntimeException e) {
                    Log.w(TAG, "message observer failed", e);
                }
            }
        }
    }
}

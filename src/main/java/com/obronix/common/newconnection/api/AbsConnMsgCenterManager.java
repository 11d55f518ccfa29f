/*
 * Bridges messages from the connection's message data center to java.util.Observable observers.
 * The constructor installs a default ConnectionInterface and subscribes to the data center. Each
 * incoming JSON that the subclass's filterMsg accepts is wrapped with its event in a pooled
 * ConnMessage, pushed to observers, then released. Observers are reached only after
 * startListenerConnMsg attaches the shared ConnMsgObserver.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;
import android.util.Log;

import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.wellara.core.framework.CoreFramework;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Observable;
import java.util.Optional;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsConnMsgCenterManager extends Observable {

    private static final String TAG = "ConnMsgCenterManager";
    private static final String TEST_JSON = "";

    private ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        setDefaultImpl();
        CoreFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(new MsgDataCenterObserver() {
            @Override
            public void onNewMsg(JSONObject jsonObject) {
                Log.d(TAG, jsonObject + " boolean = " + filterMsg(jsonObject));
                // filterMsg is evaluated twice per message, once for the log line, so it must give
                // the same answer each time and have no side effects.
                if (filterMsg(jsonObject)) {

                    String event = getEvent(jsonObject);
                    Log.d(TAG, "onNewMsg() event: " + event);
                    ConnMessage msg = ConnMessage.obtain(event, jsonObject);
                    Log.d(TAG, "onNewMsg() msg: " + jsonObject);
                    onMessage(msg);
                }
            }
        });
        mConnMsgObserver = new ConnMsgObserver();
    }

    public static String getEvent(JSONObject jsonObject) {
        // Reads a nested object and then a string inside it; when the nested object is missing,
        // the result is an empty event rather than null.
        return Optional.ofNullable(jsonObject.optJSONObject("")).map(new Function<JSONObject, String>() {
            @Override
            public String apply(JSONObject jsonObject) {
                return jsonObject.optString("");
            }
        }).orElse("");
    }

    private void onMessage(ConnMessage msg) {
        // Observable.notifyObservers does nothing unless setChanged has been called first.
        setChanged();
        try {
            notifyObservers(msg);
        } finally {
            // The message goes back to the pool even when an observer throws, and its fields are
            // nulled, so observers must not keep the ConnMessage beyond the call.
            msg.release();
        }
    }


    private void setDefaultImpl() {
        ConnImplManager.getInstance().setConnectionInterface(new ConnectionInterface() {
            @Override
            public void registerConnection(ConnMsgListener connMsgListener) {
                registerMsgObserver(connMsgListener);
            }
        });
    }

    protected abstract boolean filterMsg(JSONObject msg);

    public void endListenerConnMsg() {
        mConnMsgObserver.clearAllListener();
    }

    public void registerMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.registerListener(connMsgListener);
    }

    public void sendTestMsg(String msg) {
        // Unlike onNewMsg, this skips filterMsg and runs on the calling thread; text that fails to
        // parse is printed and dropped.
        msg = TextUtils.isEmpty(msg) ? TEST_JSON : msg;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String event = getEvent(jsonObject);
        ConnMessage msgTemp = ConnMessage.obtain(event, jsonObject);
        Log.d(TAG, "onNewMsg() msg: " + jsonObject + " Thread = " + Thread.currentThread().getName());
        onMessage(msgTemp);
    }

    public void startListenerConnMsg() {
        addObserver(mConnMsgObserver);
    }

    public void unRegisterMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.unRegisterListener(connMsgListener);
    }
}

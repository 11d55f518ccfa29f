/*
 * Connection service built on InKeConnFacade and ConnAdapter. init and setConnRefreshConfigData
 * configure the facade builder identically (uid, atom parameters, config provider, tracker, state
 * observer); they differ only in where uid and appKey go afterwards. Most other methods delegate
 * one to one to ConnAdapter or to the facade's current client. The client-based methods do
 * nothing, or report false, while the launcher has no client.
 */
package com.obronix.common.newconnection.impl;

import android.app.Application;
import android.util.Log;

import com.wellara.conn.adapter.config.ConnConfigProvider;
import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.conn.client.ConnClient;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.message.send.SendCallback;
import com.wellara.conn.message.send.SendRequest;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.NetEvaluator;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.core.third.ConnectionInterface;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnectionServiceImpl implements ConnectionInterface {

    @Override
    public void clearCache() {
        InKeConnFacade.getInstance()
                .cleanCache();
    }

    @Override
    public void init(long uid, Application application, String appKey, ConnStateObserver listener) {
        NetEvaluator.getInstance().init(application);

        InKeConnFacade.ConnConfigBuilder connBuilder = InKeConnFacade.getInstance().Builder();
        connBuilder.setUid(com.wellara.conn.core.uint.UInt64.of(uid));
        // The atom provider is a lambda, so the atom parameters are read each time it is invoked
        // rather than captured once here.
        connBuilder.setAtomProvider(() -> com.quavatro.ingkee.atom.AtomManager.getInstance().getAtomModel().getParams().toJson());
        connBuilder.setConfigProvider(new ConnConfigProvider());
        connBuilder.setTracker(new TrackCa());

        // A null observer selects ConnStateLogger, so connection state is at least logged.
        if (listener == null) {
            connBuilder.setStateObserver(new ConnStateLogger());
        } else {
            connBuilder.setStateObserver(listener);
        }

        connBuilder.init(application);

        // This path gives uid and appKey to ConnConfigManager; setConnRefreshConfigData instead
        // hands them to NewConnConfigRefreshExecutor for startRefreshConfig.
        com.wellara.conn.adapter.config.ConnConfigManager.getInstance().init(application, appKey, uid);
    }

    @Override
    public boolean isAvailable() {
        // With no client the result is false; otherwise it is the client's own active state.
        ConnClient client = InKeConnFacade.getInstance().getLauncher().getClient();
        if (client != null) {
            return client.isActive();
        }
        return false;
    }


    @Override
    public void registerConnStateObserver(ConnStateObserver listener) {
        ConnClient client = InKeConnFacade.getInstance().getLauncher().getClient();
        // Without a client, the observer is not registered and nothing here retries it, so call
        // this only once the client exists.
        if (client != null) {
            client.registerStateObserver(listener);
        }
    }

    @Override
    public void registerMsgDataCenterObserver(com.wellara.conn.core.msgcenter.MsgDataCenterObserver observer) {

        // Registers with fixed key and type arguments; the three-argument overload passes the
        // caller's key and type instead.
        com.wellara.conn.adapter.ConnAdapter.registerMsgObserver("", "", observer);
    }

    @Override
    public void registerMsgDataCenterObserver(String key, String type, com.wellara.conn.core.msgcenter.MsgDataCenterObserver observer) {
        com.wellara.conn.adapter.ConnAdapter.registerMsgObserver(key, type, observer);
    }

    @Override
    public void send(JSONObject commend) {
        // A null callback means the outcome of the send is not reported.
        send(commend, null);
    }

    @Override
    public void send(JSONObject commend, SendCallback callback) {
        Log.d("ContentValues", "要发送的长连接消息 sendJson: " + commend);
        com.wellara.conn.adapter.ConnAdapter.send(commend, callback);
    }

    @Override
    public void send(String mode, String commend, BaseDataEntity data, SendCallback callback) {

        try {
            // mode goes into a Broadcast wrapper, and the whole entity is serialized with
            // GsonManager and then parsed back into a JSONObject.
            ConnMessageEntity connMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast(mode), commend, data);
            String connMsgStr = GsonManager.getInstance().toJson(connMessageEntity);
            // The send goes through the NewConnectionService registered with CoreFramework rather
            // than this object's own send. The wrapping callback tolerates a null caller callback.
            com.wellara.core.framework.CoreFramework.getInstance().getService(NewConnectionService.class).send(new JSONObject(connMsgStr), new SendCallback() {
                @Override
                public void onFail(int code, Throwable throwable) {
                    if (callback != null)
                        callback.onFail(code, throwable);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

            });
        } catch (JSONException e) {
            // If the serialized entity cannot be parsed, nothing is sent and the callback is never
            // invoked.
            e.printStackTrace();
        }
    }

    @Override
    public void sendWithoutRetry(JSONObject commend, SendCallback callback) {
        Log.d("ContentValues", "要发送的长连接消息 sendWithoutRetry: " + commend);
        // Builds a JSON-type SendRequest and submits it straight to the facade instead of going
        // through ConnAdapter.send.
        SendRequest.Builder builder = SendRequest.newBuilder(com.wellara.conn.core.protocol.MsgTypes.JSON_MSG, commend);
        builder.setCallback(callback);
        SendRequest request = builder.build();
        InKeConnFacade.getInstance().send(request);
    }

    @Override
    public void setConnRefreshConfigData(Application application, long uid, String appKey, ConnStateObserver listener) {
        NetEvaluator.getInstance().init(application);

        InKeConnFacade.ConnConfigBuilder connBuilder = InKeConnFacade.getInstance().Builder();
        connBuilder.setUid(com.wellara.conn.core.uint.UInt64.of(uid));
        connBuilder.setAtomProvider(() -> com.quavatro.ingkee.atom.AtomManager.getInstance().getAtomModel().getParams().toJson());
        connBuilder.setConfigProvider(new ConnConfigProvider());
        connBuilder.setTracker(new TrackCa());

        if (listener == null) {
            connBuilder.setStateObserver(new ConnStateLogger());
        } else {
            connBuilder.setStateObserver(listener);
        }

        connBuilder.init(application);

        // Stores uid and appKey in the refresh executor; startRefreshConfig later acts on that
        // same executor.
        NewConnConfigRefreshExecutor.getInstance().setConnData(uid, appKey);
    }

    @Override
    public void start(long conn) {
        com.wellara.conn.adapter.ConnAdapter.start(conn);
    }

    @Override
    public void startRefreshConfig() {
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }

    @Override
    public void stop() {
        com.wellara.conn.adapter.ConnAdapter.stop();
    }

    @Override
    public void subscribe(String topic) {
        try {
            // Any exception from subscribe is printed and swallowed, whereas unsubscribe lets
            // exceptions reach the caller.
            com.wellara.conn.adapter.ConnAdapter.subscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncHistoryMsg(String channel) {
        com.wellara.conn.adapter.ConnAdapter.syncHistoryMsg(channel);
    }

    @Override
    public void unRegisterConnStateObserver(ConnStateObserver listener) {
        ConnClient client = InKeConnFacade.getInstance().getLauncher().getClient();
        if (client != null) {
            client.unregisterStateObserver(listener);
        }
    }

    @Override
    public void unregisterMsgDataCenterObserver(com.wellara.conn.core.msgcenter.MsgDataCenterObserver observer) {

        com.wellara.conn.adapter.ConnAdapter.unregisterMsgObserver(observer);
    }

    @Override
    public void unsubscribe(String topic) {
        com.wellara.conn.adapter.ConnAdapter.unsubscribe(topic);
    }
}

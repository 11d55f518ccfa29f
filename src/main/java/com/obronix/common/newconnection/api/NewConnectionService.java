package com.obronix.common.newconnection.api;

import android.app.Application;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.wellara.conn.message.send.SendCallback;

import org.json.JSONObject;

/** The long connection for native code: the same process-wide connection as the Flutter plugin's. */
public interface NewConnectionService {

    void clearCache();

    void init(long uid, Application application, String appKey, ConnStateObserver listener);

    boolean isAvailable();

    void registerConnStateObserver(ConnStateObserver listener);

    /** Every pushed message. */
    void registerMsgDataCenterObserver(MsgDataCenterObserver observer);

    /** The pushes whose event is key and that carry an item of type; "" matches every one. */
    void registerMsgDataCenterObserver(String key, String type, MsgDataCenterObserver observer);

    void send(JSONObject message);

    void send(JSONObject message, SendCallback callback);

    /** Sends {"b": {"ev": mode}, "liveid": liveId, "bd": data}. */
    void send(String mode, String liveId, BaseDataEntity data, SendCallback callback);

    void sendWithoutRetry(JSONObject message, SendCallback callback);

    void setConnRefreshConfigData(Application application, long uid, String appKey, ConnStateObserver listener);

    void start(long uid);

    void startRefreshConfig();

    void stop();

    void subscribe(String topic);

    void syncHistoryMsg(String topic);

    void unRegisterConnStateObserver(ConnStateObserver listener);

    void unregisterMsgDataCenterObserver(MsgDataCenterObserver observer);

    void unsubscribe(String topic);
}

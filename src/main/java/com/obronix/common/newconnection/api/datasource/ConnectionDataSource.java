/*
 * Base listener that filters connection messages by a type string each subclass returns from
 * getType, and passes the body of each match as a string to a single ConnectionDataSourceListener.
 * The constructor takes its connection interface from the ConnImplManager singleton, and
 * setConnectionInterface can replace it. setListener then registers this object with whichever
 * interface is held at that moment, so a replacement interface has to be set before the listener.
 */
package com.obronix.common.newconnection.api.datasource;

import com.obronix.common.newconnection.api.ConnImplManager;
import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

public abstract class ConnectionDataSource implements ConnMsgListener {

    protected ConnectionInterface connectionInterface;
    private ConnectionDataSourceListener listener;

    public ConnectionDataSource() {
        if (connectionInterface == null) {
            connectionInterface = ConnImplManager.getInstance().getConnectionInterface();
        }
    }

    /**
     * getType() is the receiver, so a null type on the message gives false rather than a match.
     */
    protected boolean matchEventType(MsgItemResEntity msgItemResEntity) {
        return getType().equals(msgItemResEntity.type);
    }

    @Override
    public void onHandleMessage(String topic, MsgItemResEntity resEntity) {
        if (matchEventType(resEntity)) {
            // The body is passed on through its toString.
            listener.onNewConnectionMsg(resEntity.body.toString());
        }
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public void setListener(ConnectionDataSourceListener listener) {
        this.listener = listener;
        if (connectionInterface != null) {
            connectionInterface.registerConnection(this);
        }
    }

    /**
     * 返回业务监听类型
     */
    public abstract String getType();

    public interface ConnectionDataSourceListener {
        void onNewConnectionMsg(String response);
    }
}

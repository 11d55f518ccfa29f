/*
 * Bridges downstream messages from the long connection to in-app listeners. register and
 * unregister attach or detach one private ServerMessageObserver on the NewConnectionService
 * fetched from CoreFramework, so no message arrives before register runs. The observer splits each
 * pushed JSON object's "ms" array into type and body pairs, and dispatchMessage hands each pair to
 * every added listener. One shared instance comes from getInstance.
 */
package com.obronix.common.newimcomponent.net;

import android.util.Log;

import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与IM长连接的交互逻辑：注册下行消息观察者，并把消息分发给监听者
 */
public class ImLongConnectionManager {

    private ServerMessageObserver observer = new ServerMessageObserver();
    /**
     * Set by register and cleared by unregister, so repeated calls neither attach the observer
     * twice nor try to detach it when it is not attached.
     */
    private boolean registered = false;

    public void unregister() {
        if (registered) {
            com.wellara.core.framework.CoreFramework.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(observer);
            registered = false;
        }

    }

    public void register() {
        if (!registered) {
            com.wellara.core.framework.CoreFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(observer);
            registered = true;
        }
    }

    /**
     * Listeners are called in the order they were added; addListener skips one already present, so
     * each listener is called at most once per message.
     */
    private List<ImLongConnectionListener> listeners = new ArrayList<>();

    public void removeListener(ImLongConnectionListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ImLongConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void dispatchMessage(String tp, JSONObject bd) {
        Log.d("ImLongConnection", "IM 收到的下行消息： tp：" + tp + "    bd: " + (bd == null ? "null" : bd.toString()) + "   时间：" + System.currentTimeMillis());
        // Loops over a copy so a listener can add or remove listeners inside onNewMsg without
        // breaking the loop; such changes apply from the next message.
        for (ImLongConnectionListener listener : new ArrayList<>(listeners)) {
            listener.onNewMsg(tp, bd);
        }
    }

    // 长连接下行消息观察者 ----------------------------------------------------------------

    private class ServerMessageObserver implements MsgDataCenterObserver {

        @Override
        public void onNewMsg(JSONObject jsonObject) {
            IKLog.i("NvwaImSdk", "ImLongConnectManager 收到的下行, 数据：" + jsonObject.toString());

            // Payloads with no "ms" array are dropped; each array element is one message with a
            // type "tp" and a body "bd".
            JSONArray ms = jsonObject.optJSONArray("ms");
            if (ms == null) {
                return;
            }
            for (int i = 0; i < ms.length(); i++) {
                JSONObject msg = ms.optJSONObject(i);
                if (msg != null) {
                    String tp = msg.optString("tp");
                    // bd is null when the key is absent or is not an object; listeners then
                    // receive null, and the log shows "null".
                    JSONObject bd = msg.optJSONObject("bd");
                    if (tp != null) {
                        dispatchMessage(tp, bd);
                    }
                }
            }
        }
    }

    // 下面代码为标准单例代码 ----------------------------------------------------------------
    private ImLongConnectionManager() {
    }

    private static class InstanceHolder {
        /**
         * The holder class is not initialized until getInstance first runs, and JVM class
         * initialization creates the instance exactly once.
         */
        private static final ImLongConnectionManager INSTANCE = new ImLongConnectionManager();
    }

    public static ImLongConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

}

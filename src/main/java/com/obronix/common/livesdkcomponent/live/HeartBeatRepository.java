/*
 * Sends throttled heartbeat messages for one live session over the room connection and reports
 * each outcome to a listener. heartBeat goes through speedDown, which lets one call in five reach
 * RoomService.sendConnectionMessage with the live id and the current slot. The slot can change
 * between calls through setSlot. The listener can be replaced or cleared through
 * setHeartBeatResultListener; while it is null, results are dropped after logging.
 */
package com.obronix.common.livesdkcomponent.live;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.livesdkcomponent.listener.ResultCallback;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomService;

import org.json.JSONObject;

public class HeartBeatRepository {
    private static final String TAG = "HeartBeatRepository";
    private static final String HEART_BEAT_TP = "nvwa.live.c.hb";

    /**
     * 接口参数
     */
    static class HeartBeatParam extends BaseDataEntity {
        public String live_id;
        public int slot_id;

        public HeartBeatParam(String live_id) {
            this.live_id = live_id;
        }
    }

    private HeartBeatParam heartBeatParam;
    private ResultCallback heartBeatResultListener;
    private boolean isAnchor;
    /**
     * Starts at 4, so the first heartBeat call raises it to 5 and sends at once; the next four
     * calls are skipped and the sixth call sends again.
     */
    private long speedFlag = 4;

    public HeartBeatRepository(String live_id, ResultCallback heartBeatResultListener, boolean isAnchor) {
        this.heartBeatParam = new HeartBeatParam(live_id);
        this.isAnchor = isAnchor;
        this.heartBeatResultListener = heartBeatResultListener;
    }

    /**
     * 发送心跳包
     */
    private void sendHeartBeatMessage() {
        if (!speedDown()) {
            return;
        }
        IKLog.i(TAG, "sendHeartBeatMessage---live_id:" + heartBeatParam.live_id + "---slot_id:" + heartBeatParam.slot_id + "---isAnchor:" + isAnchor);
        CoreFramework.getInstance().getService(RoomService.class).sendConnectionMessage(HEART_BEAT_TP, heartBeatParam, new RoomCallback() {
            @Override
            public void onFail(int errorCode, Throwable err) {
                IKLog.i(TAG, "onFail--->errorCode" + errorCode + "---errorMsg:" + err.getMessage());
                // The listener field is read when the callback fires, so a listener swapped in
                // while a request is pending receives that request's result.
                if (heartBeatResultListener != null) {
                    heartBeatResultListener.onError(errorCode, err.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                IKLog.i(TAG, "onSuccess");
                if (heartBeatResultListener != null) {
                    heartBeatResultListener.onSuccess();
                }
            }
        });
    }

    // Only every fifth call actually sends a heartbeat
    private boolean speedDown() {
        speedFlag = speedFlag + 1;
        return speedFlag % 5 == 0;
    }

    public void heartBeat() {
        sendHeartBeatMessage();
    }

    public void setHeartBeatResultListener(ResultCallback heartBeatResultListener) {
        this.heartBeatResultListener = heartBeatResultListener;
    }

    public void setSlot(int slot) {
        // Writes into the same param object that every heartbeat sends, so the new slot goes out
        // with the next heartbeat that speedDown lets through.
        this.heartBeatParam.slot_id = slot;
    }
}

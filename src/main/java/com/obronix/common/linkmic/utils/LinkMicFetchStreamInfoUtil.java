/*
 * Asks the room service for the room's full info with the "c.flri" connection message. It turns
 * the stream_infos list of the reply into a map from slot id to StreamInfosEntity. The result
 * arrives through a ReplaySubject, so a subscriber that subscribes after the callback still
 * receives the value. Each failure path emits null rather than an error.
 */
package com.obronix.common.linkmic.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.subjects.ReplaySubject;

public class LinkMicFetchStreamInfoUtil {

    /**
     * type must make gson produce an NWAnchorSeatMessageEntity. For any other result, the map is
     * emitted empty rather than null.
     */
    public static ReplaySubject<HashMap<Integer, StreamInfosEntity>> fetchStreamInfos(final Type type) {

        final ReplaySubject<HashMap<Integer, StreamInfosEntity>> subject = ReplaySubject.create();

        long uidd = LiveCommonStorage.getUserId();
        long creatorId = LiveCommonStorage.getCreatorId();
        String roomId = LiveCommonStorage.getRoomId();
        // Missing login or room data (a user or creator id of 0, or an empty room id) emits null
        // at once, with no network call.
        if (uidd == 0 || creatorId == 0 || TextUtils.isEmpty(roomId)) {
            subject.onNext(null);
            return subject;
        }

        GetRoomAllInfoParam param = new GetRoomAllInfoParam<>(LiveCommonStorage.getUserId(), LiveCommonStorage.getCreatorId(), LiveCommonStorage.getRoomId());

        CoreFramework.getInstance().getService(RoomService.class).sendConnectionMessage("c.flri", param, new RoomCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                try {


                    HashMap<Integer, StreamInfosEntity> monitor = new HashMap<>();
                    // Only the bd.live_info object of the first message in ms is read. A missing
                    // key or an empty ms array throws a JSONException, which is caught below and
                    // emits null.
                    JSONObject jsonObject = resp.getJSONArray("ms").getJSONObject(0).getJSONObject("bd")
                            .getJSONObject("live_info");

                    Gson gson = new Gson();
                    Object entity = gson.fromJson(jsonObject.toString(), type);
                    if (entity instanceof NWAnchorSeatMessageEntity) {
                        List<StreamInfosEntity> infos = ((NWAnchorSeatMessageEntity) entity).stream_infos;
                        // An entry with a repeated slotId overwrites the earlier one, so the last
                        // entry wins. For example, slots [1, 2, 1] give a map of size 2.
                        for (int i = 0; i < infos.size(); i++) {
                            monitor.put(infos.get(i).slotId, infos.get(i));
                        }
                    }

                    subject.onNext(monitor);
                } catch (Exception e) {
                    e.printStackTrace();
                    IKLog.e("LinkMicFetchStreamInfoUtil", "onException:" + e.getMessage());
                    subject.onNext(null);
                }
            }

            @Override
            public void onFail(int code, Throwable e) {
                IKLog.i("LinkMicFetchStreamInfoUtil", "onFail:" + code + "---" + e.getMessage());
                subject.onNext(null);
            }
        });
        return subject;
    }


}

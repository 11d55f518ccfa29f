/*
 * Fetches the current room's stream infos and delivers them as a map from slot id to
 * StreamInfosEntity. The ids come from LiveCommonStorage, the room management service makes the
 * request, and its listener pushes the result into a ReplaySubject, which replays it to
 * subscribers that attach later.
 */
package com.obronix.common.livesdkcomponent.roominfo;

import android.text.TextUtils;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.HashMap;
import java.util.List;

import rx.subjects.ReplaySubject;

/**
 * 拉流地址获取器
 */
public class StreamInfoFetcher {
    public static ReplaySubject<HashMap<Integer, StreamInfosEntity>> fetchStreamInfos() {
        // A ReplaySubject keeps each emitted value, so a caller's subscribe still sees it even
        // when the value is pushed before subscription, as in the missing-id branch; the subject
        // is never completed.
        final ReplaySubject<HashMap<Integer, StreamInfosEntity>> subject = ReplaySubject.create();
        long userId = LiveCommonStorage.getUserId();
        long creatorId = LiveCommonStorage.getCreatorId();
        String roomId = LiveCommonStorage.getRoomId();
        // Any zero id or an empty room id emits null instead of a map, which callers must handle.
        if (userId == 0 || creatorId == 0 || TextUtils.isEmpty(roomId)) {
            subject.onNext(null);
        } else {
            GetRoomAllInfoParam param = new GetRoomAllInfoParam(LiveCommonStorage.getUserId(), LiveCommonStorage.getCreatorId(), LiveCommonStorage.getRoomId());
            final HashMap<Integer, StreamInfosEntity> streamInfosEntityHashMap = new HashMap<>();
            CoreFramework.getInstance().getService(RoomManagementService.class).fetchRoomInfo(param, LiveRoomEntity.class, new GetAllRoomInfoListener<LiveRoomEntity>() {
                @Override
                public void onNewData(LiveRoomEntity data) {
                    if (data != null && data.liveInfo != null && data.liveInfo.streamInfos != null && data.liveInfo.streamInfos.size() > 0) {
                        for (StreamInfosEntity entity : (List<StreamInfosEntity>) data.liveInfo.streamInfos) {
                            // Keyed by slotId, so two entries with the same slot leave only the
                            // later one.
                            streamInfosEntityHashMap.put(entity.slotId, entity);
                        }
                    }
                    subject.onNext(streamInfosEntityHashMap);
                }

                @Override
                public void onError(NvwaError error) {
                    // An error emits the empty map rather than an error signal, so subscribers see
                    // the same result as a room with no streams.
                    subject.onNext(streamInfosEntityHashMap);
                }
            });
        }
        return subject;
    }



}

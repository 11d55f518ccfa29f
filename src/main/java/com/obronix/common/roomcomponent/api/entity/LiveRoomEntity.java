/*
 * Top-level Gson shape of a live data response, adding live_info, room_info and anchor_info to
 * what BaseDataEntity<E> provides. U sets the anchor_info type and is also passed to
 * LiveInfoEntity, so one type argument governs both.
 */
package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

import java.io.Serializable;

/**
 * 服务端返回直播数据 对应字段
 */
public class LiveRoomEntity<E, U> extends BaseDataEntity<E> {

    @SerializedName("live_info")
    public LiveInfoEntity<U> liveInfo;

    /** 房间信息 */
    @SerializedName("room_info")
    public RoomInfoEntity roomInfo;

    /** 主播信息 */
    @SerializedName("anchor_info")
    public U anchor_info;

    /**
     * A static nested class, so Gson can create it without an enclosing instance.
     */
    public static class RoomInfoEntity implements ProguardKeep, Serializable {

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("create_uid")
        public long createUid;

        @SerializedName("title")
        public String title;

        @SerializedName("describe")
        public String describe;

        /** 直播状态 */
        @SerializedName("status")
        public int status;
    }
}

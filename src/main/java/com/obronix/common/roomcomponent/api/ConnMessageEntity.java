/*
 * Gson-annotated holders for room connection messages. The outer object writes a Broadcast under
 * key "b", a string under "liveid" and an arbitrary body under "bd". The nested classes are
 * BaseDataEntity subclasses whose JSON keys are fixed by their annotations or field names.
 */
package com.obronix.common.roomcomponent.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

@Keep
public class ConnMessageEntity {

    @SerializedName("b")
    public Broadcast b;

    /**
     * Declared as Object, so Gson serializes whatever runtime type is stored. When read back, it
     * becomes Gson's generic maps, lists, strings, numbers or booleans, not a specific class.
     */
    @SerializedName("bd")
    public Object businessBody;

    @SerializedName("liveid")
    public String liveid;

    public ConnMessageEntity(Broadcast b, String liveid, Object businessBody) {
        this.b = b;
        this.liveid = liveid;
        this.businessBody = businessBody;
    }

    /**
     * Holds a single string, written under the key "ev".
     */
    public static class Broadcast {
        @SerializedName("ev")
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    /**
     * Serialized with the keys uid, creator_id and room_id, all set only by the constructor.
     */
    public static class LeaveRoomEntity extends BaseDataEntity {
        /** 用户uid */
        @SerializedName("uid")
        public long uid;

        /** 创建者id */
        @SerializedName("creator_id")
        public long creator_id;

        /** 直播间id */
        @SerializedName("room_id")
        public String room_id;

        public LeaveRoomEntity(long uid, long creator_id, String room_id) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
        }
    }

    public static class EnterRoomEntity extends BaseDataEntity {
        /** 用户uid */
        @SerializedName("uid")
        public long uid;

        /** 创建者id */
        @SerializedName("creator_id")
        public long creator_id;

        /** 直播间id */
        @SerializedName("room_id")
        public String room_id;

        /** 是否首次进入 */
        @SerializedName("first")
        public int first;

        public String pull_stream_url;
        public String push_stream_url;

        public int angle;
        public String hlPath;
        public String video_path;

        @SerializedName("obj_id")
        public String obj_id;

        public int slot_id;

        public boolean need_heartbeat;

        /**
         * Sets uid, creator_id, room_id, first, obj_id and need_heartbeat. The stream URLs, angle,
         * hlPath, video_path and slot_id keep their defaults (null or 0) until assigned or filled
         * by Gson.
         */
        public EnterRoomEntity(long uid, long creator_id, String room_id, int first, String obj_id, boolean need_heartbeat) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
            this.first = first;
            this.obj_id = obj_id;
            this.need_heartbeat = need_heartbeat;
        }
    }

    /**
     * The public constructor sets only uid, opUid and roomId. opType and time stay 0 unless
     * assigned afterwards or read in by Gson.
     */
    public static class ForbidParamEntity<E> extends BaseDataEntity<E> {
        /** 执行此操作用户uid */
        @SerializedName("op_uid")
        public long opUid;

        /** 操作类型 */
        @SerializedName("op_type")
        public int opType;

        /** 用户uid */
        @SerializedName("uid")
        public long uid;

        /** 直播间id */
        @SerializedName("room_id")
        public String roomId;

        /** 时间 */
        @SerializedName("time")
        public long time;

        /**
         * Gson can call this private no-argument constructor reflectively when deserializing;
         * other code must use the three-argument one.
         */
        private ForbidParamEntity() {
        }

        public ForbidParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    /**
     * Same fields, JSON keys and constructor behavior as ForbidParamEntity; the public constructor
     * likewise leaves opType and time at 0.
     */
    public static class KickOutParamEntity<E> extends BaseDataEntity<E> {
        /** 执行此操作用户uid */
        @SerializedName("op_uid")
        public long opUid;

        /** 操作类型 */
        @SerializedName("op_type")
        public int opType;

        /** 用户uid */
        @SerializedName("uid")
        public long uid;

        /** 直播间id */
        @SerializedName("room_id")
        public String roomId;

        /** 时间 */
        @SerializedName("time")
        public long time;

        private KickOutParamEntity() {
        }

        public KickOutParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    /**
     * Also mirrors ForbidParamEntity field for field, including the same keys and the same fields
     * left at 0 by the public constructor.
     */
    public static class SetUpAdministratorParamEntity<E> extends BaseDataEntity<E> {
        /** 执行此操作用户uid */
        @SerializedName("op_uid")
        public long opUid;

        /** 操作类型 */
        @SerializedName("op_type")
        public int opType;

        /** 用户uid */
        @SerializedName("uid")
        public long uid;

        /** 直播间id */
        @SerializedName("room_id")
        public String roomId;

        /** 时间 */
        @SerializedName("time")
        public long time;

        private SetUpAdministratorParamEntity() {
        }

        public SetUpAdministratorParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }
}

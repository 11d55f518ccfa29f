/*
 * Gson-mapped payloads for the connection: an envelope with a broadcast event name, a live id and
 * an untyped business body, and body classes for entering and leaving a room and for forbid,
 * kick-out and administrator operations. The SerializedName annotations fix the JSON keys, such as
 * "b", "ev" and "bd", so a Java field can be renamed without changing the wire format. @Keep keeps
 * the envelope class from being removed or renamed by code shrinking.
 */
package com.obronix.common.newconnection.api.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

@Keep
public class ConnMessageEntity {

    @SerializedName("b")
    public Broadcast b;

    @SerializedName("liveid")
    public String liveid;

    /**
     * Declared as Object so any body class can go here; when writing JSON, Gson uses the runtime
     * class of the value it holds.
     */
    @SerializedName("bd")
    public Object businessBody;

    public ConnMessageEntity(Broadcast b, String liveid, Object businessBody) {
        this.b = b;
        this.liveid = liveid;
        this.businessBody = businessBody;
    }

    public static class Broadcast {
        @SerializedName("ev")
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    public static class EnterRoomEntity extends BaseDataEntity {
        @SerializedName("uid")
        public long uid;

        @SerializedName("creator_id")
        public long creator_id;

        @SerializedName("room_id")
        public String room_id;

        @SerializedName("first")
        public int first;

        @SerializedName("obj_id")
        public String obj_id;

        /**
         * Has no SerializedName, so under Gson's default naming the key is the field name
         * need_heartbeat itself.
         */
        public boolean need_heartbeat;


        public EnterRoomEntity(long uid, long creator_id, String room_id, int first, String obj_id, boolean need_heartbeat) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
            this.first = first;
            this.obj_id = obj_id;
            this.need_heartbeat = need_heartbeat;
        }
    }

    public static class LeaveRoomEntity extends BaseDataEntity {
        @SerializedName("uid")
        public long uid;

        @SerializedName("creator_id")
        public long creator_id;

        @SerializedName("room_id")
        public String room_id;

        public LeaveRoomEntity(long uid, long creator_id, String room_id) {
            this.uid = uid;
            this.creator_id = creator_id;
            this.room_id = room_id;
        }
    }

    public static class ForbidParamEntity<T> extends BaseDataEntity<T> {
        // 禁言
        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("time")
        public long time; //禁言时间

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("op_uid")
        public long opUid; //操作者 用户id

        /**
         * The private no-argument constructor lets Gson build instances when reading JSON. The
         * public constructor leaves opType and time at zero for the caller to set.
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
     * Same fields, keys and constructors as ForbidParamEntity; only the class differs, and
     * SetUpAdministratorParamEntity below repeats the shape again.
     */
    public static class KickOutParamEntity<T> extends BaseDataEntity<T> {
        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("time")
        public long time;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("op_uid")
        public long opUid;

        private KickOutParamEntity() {
        }

        public KickOutParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }

    public static class SetUpAdministratorParamEntity<T> extends BaseDataEntity<T> {
        @SerializedName("op_type")
        public int opType;

        @SerializedName("uid")
        public long uid;

        @SerializedName("time")
        public long time;

        @SerializedName("room_id")
        public String roomId;

        @SerializedName("op_uid")
        public long opUid;

        private SetUpAdministratorParamEntity() {
        }

        public SetUpAdministratorParamEntity(long uid, long opUid, String roomId) {
            this.uid = uid;
            this.opUid = opUid;
            this.roomId = roomId;
        }
    }
}

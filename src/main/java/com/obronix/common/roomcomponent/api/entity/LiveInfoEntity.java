/*
 * Gson mapping of the live_info JSON object, with every key fixed by @SerializedName. The type
 * parameter U is passed unchanged to each StreamInfosEntity in streamInfos, so the caller chooses
 * it through the Gson target type. Because the class implements Serializable, Java serialization
 * of an instance also needs every streamInfos element to be serializable.
 */
package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.io.Serializable;
import java.util.List;

/**
 * live_info 部分
 */
public class LiveInfoEntity<U> implements ProguardKeep, Serializable {


    /** 直播标题 */
    @SerializedName("title")
    public String title;

    /** 直播房间id */
    @SerializedName("live_id")
    public String liveId;

    /** 用户id */
    @SerializedName("uid")
    public int uid;

    /** 流地址 */
    @SerializedName("stream_addr")
    public String streamAddr;

    /** 直播状态 */
    @SerializedName("status")
    public int status;

    /** 开始时间 */
    @SerializedName("start_time")
    public String startTime;

    /** 结束时间 */
    @SerializedName("stop_time")
    public String stopTime;

    /** 场次ID */
    @SerializedName("slot_id")
    public int slotId;

    /**
     * This is an int, so Gson fails the whole parse if the land_scape value is not numeric.
     */
    @SerializedName("land_scape")
    public int landScape;

    /** 直播类型 */
    @SerializedName("live_type")
    public String liveType;

    /** 房间封面 */
    @SerializedName("cover")
    public String cover;

    @SerializedName("location")
    public String location;

    /**
     * Longitude and latitude are kept as strings rather than converted to numbers.
     */
    @SerializedName("longitude")
    public String longitude;

    @SerializedName("latitude")
    public String latitude;

    /** 流信息列表 */
    @SerializedName("stream_infos")
    public List<StreamInfosEntity<U>> streamInfos;

    /** 直播间推流状态 */
    @SerializedName("pub_stat")
    public int pubStat;

    /** 分享地址 */
    @SerializedName("share_addr")
    public String shareAddr;

    @SerializedName("stream_link_addr")
    public String streamLinkAddr;
}

/*
 * Event data passed to registerReceiveJoinAnchorAgreeEvent listeners; Gson maps JSON keys onto
 * fields with different Java names, so e_tp fills tp and publish_addr fills url.
 */
package com.obronix.common.linkmic.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.List;

public class NWReceiveJoinAnchorAgreeMessageEntity<E, U> extends BaseDataEntity<E> {

    @SerializedName("e_tp")
    public int tp;
    @SerializedName("live_id")
    public String live_id;
    @SerializedName("slot_id")
    public int slot;//连麦位置信息
    @SerializedName("stream_infos")
    public List<StreamInfosEntity<U>> stream_infos;//拉流信息
    @SerializedName("publish_addr")
    public String url;
}

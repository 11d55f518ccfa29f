/*
 * Message data for the seat change event that registerReceiveAnchorSeatsChangeEvent listens for;
 * Gson fills stream_infos from the matching JSON key.
 */
package com.obronix.common.linkmic.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.List;

/**
 * 主播连麦相关的状态信息
 */
public class NWAnchorSeatMessageEntity<E, U> extends BaseDataEntity<E> {
    @SerializedName("stream_infos")
    public List<StreamInfosEntity<U>> stream_infos;//所有流的信息
}

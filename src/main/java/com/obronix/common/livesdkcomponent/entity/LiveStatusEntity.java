/*
 * Gson-mapped status entity: the JSON keys status and stream_info fill an integer status and a
 * nested StreamInfosEntity.
 */
package com.obronix.common.livesdkcomponent.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

public class LiveStatusEntity extends BaseDataEntity {

    @SerializedName("status")
    public int status;

    @SerializedName("stream_info")
    public StreamInfosEntity stream_info;
}

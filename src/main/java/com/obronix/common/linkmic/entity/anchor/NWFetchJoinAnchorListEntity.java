/*
 * A response entity whose single list field Gson fills from the JSON key link_mic_infos, each
 * element being a StreamInfosEntity of U.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.List;

public class NWFetchJoinAnchorListEntity<E, U> extends BaseDataEntity<E> {

    @SerializedName("link_mic_infos")
    public List<StreamInfosEntity<U>> list;

}

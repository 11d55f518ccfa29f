/*
 * A response entity with no SerializedName annotations, so Gson matches each field to the JSON key
 * of the same name, stream_infos included.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.List;

public class NWJoinAnchorEntity<E, U> extends BaseDataEntity<E> {

    public long live_id;
    public int slot_id;
    public String publish_addr;
    public List<StreamInfosEntity<U>> stream_infos;
    public long inviter_uid;

}

package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to refusing an application.
 */
public class NWRejectRequestJoinAnchorEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
    public long link_uid;
}

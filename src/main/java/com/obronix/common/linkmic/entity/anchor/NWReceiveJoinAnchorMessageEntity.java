package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * An application for a seat, as the anchor receives it (live.c.lkapply).
 */
public class NWReceiveJoinAnchorMessageEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
    public long link_uid;
}

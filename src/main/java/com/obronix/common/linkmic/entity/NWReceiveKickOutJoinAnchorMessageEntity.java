package com.obronix.common.linkmic.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The news, to the user taken off a seat, that the anchor did it (live.c.lk_kick).
 */
public class NWReceiveKickOutJoinAnchorMessageEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
    public long op_uid;
}

package com.obronix.common.linkmic.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * An invitation to a seat, as the invited user receives it (live.c.lk_inv).
 */
public class NWReceiveJoinAnchorInviteMessageEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
    public long inviter_id;
    public String source;
}

package com.obronix.common.linkmic.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to refusing an invitation.
 */
public class NWRejectInviteJoinAnchorEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
}

package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to an invitation sent.
 */
public class NWInviteJoinAnchorEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
    public long invitee_uid;
}

package com.obronix.common.linkmic.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The anchor's news that an invited user refused (live.c.lk_inv_rst, e_tp other than 1).
 */
public class NWReceiveAudienceRejectMessageEntity<E> extends BaseDataEntity<E> {

    public int e_tp;
    public String live_id;
    public int slot_id;
    public long invitee_uid;
}

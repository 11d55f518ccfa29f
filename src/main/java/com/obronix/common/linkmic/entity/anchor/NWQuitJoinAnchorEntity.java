package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to leaving one's seat.
 */
public class NWQuitJoinAnchorEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
}

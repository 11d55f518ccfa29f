package com.obronix.common.linkmic.entity.audience;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to an application sent.
 */
public class NWRequestJoinAnchorEntity<E> extends BaseDataEntity<E> {

    public String live_id;
    public int slot_id;
}

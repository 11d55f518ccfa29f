package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to stopping a live: the live that stopped.
 */
public class CloseLiveEntity<E> extends BaseDataEntity<E> {

    public String live_id;
}

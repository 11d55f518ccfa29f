package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The anchor's push state as the room hears it (live.n.asr).
 */
public class PushBehaviorStatusEntity<E> extends BaseDataEntity<E> {

    public int status;
}

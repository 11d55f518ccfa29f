package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * A new push address for a live, and the key that reports the switch to it.
 */
public class NewPushUrlEntity<E> extends BaseDataEntity<E> {

    public String publish_addr;

    public String addr_key;
}

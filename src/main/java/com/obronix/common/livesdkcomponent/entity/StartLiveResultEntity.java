package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The reply to starting a live: the room the live goes on in.
 */
public class StartLiveResultEntity<E> extends BaseDataEntity<E> {

    public String room_id;
}

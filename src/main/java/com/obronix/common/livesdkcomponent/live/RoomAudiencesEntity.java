package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * How many are in the room now (cr.c.rac).
 */
public class RoomAudiencesEntity<E> extends BaseDataEntity<E> {

    public int count;
}

/*
 * Registers a LiveRoomDataSource with the base message repository at construction and keeps a
 * reference to it; entities are bounded by LiveRoomEntity.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;

import java.lang.reflect.Type;

public class LiveRoomRepository<E extends LiveRoomEntity> extends AbstractMsgDataSource<E> {
    private LiveRoomDataSource dataSource;

    public LiveRoomRepository(LiveRoomDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        this.dataSource = dataSource;
        registerConnectionDataSource(dataSource);
    }
}

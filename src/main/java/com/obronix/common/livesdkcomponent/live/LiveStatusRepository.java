/*
 * Registers a LiveStatusDataSource with the base message repository on construction; unlike
 * LiveRoomRepository, it keeps no field for the data source.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;

import java.lang.reflect.Type;

public class LiveStatusRepository<E extends LiveStatusEntity> extends AbstractMsgDataSource<E> {
    public LiveStatusRepository(LiveStatusDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        registerConnectionDataSource(dataSource);
    }
}

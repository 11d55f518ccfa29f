/*
 * Registers a RoomAudiencesChangeDataSource with the base message repository at construction and
 * keeps a reference to it; entities are bounded by RoomAudiencesEntity.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;

import java.lang.reflect.Type;

public class RoomAudiencesChangeRepository<E extends RoomAudiencesEntity> extends AbstractMsgDataSource<E> {
    private RoomAudiencesChangeDataSource dataSource;

    public RoomAudiencesChangeRepository(RoomAudiencesChangeDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        this.dataSource = dataSource;
        registerConnectionDataSource(dataSource);
    }
}

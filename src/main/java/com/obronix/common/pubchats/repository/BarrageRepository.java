/*
 * Binds barrage messages from a BroadcastDataSource to the repository base: the PubChatRepository
 * constructor wires the data source's connection interface first, and only then is the source
 * passed to registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.BarrageMessageEntity;
import com.obronix.common.pubchats.datasource.BroadcastDataSource;

public class BarrageRepository<E extends BarrageMessageEntity> extends PubChatRepository<E> {

    public BarrageRepository(BroadcastDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

/*
 * Repository for HisPubChatMessageEntity messages from a PubsDataSource; the base constructor
 * wires the source to the builder's connection interface, and registerConnectionDataSource then
 * takes it.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.HisPubChatMessageEntity;
import com.obronix.common.pubchats.datasource.PubsDataSource;

public class HisPubChatRepository<E extends HisPubChatMessageEntity> extends PubChatRepository<E> {

    public HisPubChatRepository(PubsDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

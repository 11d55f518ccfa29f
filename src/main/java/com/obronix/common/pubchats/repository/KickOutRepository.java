/*
 * Binds kick-out entities to a KickDataSource with default, non-delayed pacing registration, then
 * hands that data source to registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.KickOutInPubChatEntity;
import com.obronix.common.pubchats.datasource.KickDataSource;

public class KickOutRepository<E extends KickOutInPubChatEntity> extends PubChatRepository<E> {


    public KickOutRepository(KickDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

/*
 * Connects gift entities to a PubSgDataSource through the two-argument PubChatRepository
 * constructor, so this type is never set up for per-type delayed pacing.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.GiftEntity;
import com.obronix.common.pubchats.datasource.PubSgDataSource;

public class GiftRepository<E extends GiftEntity> extends PubChatRepository<E> {

    public GiftRepository(PubSgDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

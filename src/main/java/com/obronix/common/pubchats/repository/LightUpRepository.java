/*
 * Repository for LightUpMsgInPubChatEntity messages from a LikeDataSource; PubChatRepository wires
 * the connection interface first, then the data source goes to registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.LightUpMsgInPubChatEntity;
import com.obronix.common.pubchats.datasource.LikeDataSource;

public class LightUpRepository<E extends LightUpMsgInPubChatEntity> extends PubChatRepository<E> {

    public LightUpRepository(LikeDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

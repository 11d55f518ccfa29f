/*
 * Repository for TakeMicroInPubChatEntity messages from a LinkMicChatDataSource, built through the
 * two-argument PubChatRepository path and then registered with registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.TakeMicroInPubChatEntity;
import com.obronix.common.pubchats.datasource.LinkMicChatDataSource;

public class TakeMicroRepository<E extends TakeMicroInPubChatEntity> extends PubChatRepository<E> {

    public TakeMicroRepository(LinkMicChatDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

/*
 * Ties JRSysInPubChatEntity messages to a JoinDataSource, letting PubChatRepository wire the
 * connection interface before the data source is handed to registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.JRSysInPubChatEntity;
import com.obronix.common.pubchats.datasource.JoinDataSource;

public class JRSysRepository<E extends JRSysInPubChatEntity> extends PubChatRepository<E> {

    public JRSysRepository(JoinDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

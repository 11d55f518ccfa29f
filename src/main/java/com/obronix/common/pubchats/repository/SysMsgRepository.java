/*
 * Connects system-message entities from a SystemDataSource to the repository base, with connection
 * wiring done in PubChatRepository before registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.SysMsgInPubChatEntity;
import com.obronix.common.pubchats.datasource.SystemDataSource;

public class SysMsgRepository<E extends SysMsgInPubChatEntity> extends PubChatRepository<E> {

    public SysMsgRepository(SystemDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

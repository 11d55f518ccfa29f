/*
 * Repository for forbid-voice entities from a ConfigDataSource, which gets its connection
 * interface from PubChatRepository before it is registered through registerConnectionDataSource.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.ForbidVoiceInPubChtEntity;
import com.obronix.common.pubchats.datasource.ConfigDataSource;

public class ForbidVoiceRepository<E extends ForbidVoiceInPubChtEntity> extends PubChatRepository<E> {


    public ForbidVoiceRepository(ConfigDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

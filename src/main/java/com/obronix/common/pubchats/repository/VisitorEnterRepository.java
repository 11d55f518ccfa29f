/*
 * Registers a VisitorWelcomeDataSource directly on AbstractConnRepository and skips
 * PubChatRepository, so this constructor neither registers its type with a DelayedMessageHandler
 * nor sets a builder interface on it.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.newconnection.api.AbstractConnRepository;
import com.obronix.common.pubchats.api.entity.GoInRoomMessageEntity;
import com.obronix.common.pubchats.datasource.VisitorWelcomeDataSource;

public class VisitorEnterRepository<T extends GoInRoomMessageEntity> extends AbstractConnRepository {


    public VisitorEnterRepository(VisitorWelcomeDataSource visitorWelcomeDataSource, Class fileSnapEntityClass) {
        super(fileSnapEntityClass);
        registerConnectionDataSource(visitorWelcomeDataSource);
    }
}

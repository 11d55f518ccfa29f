/*
 * Repository for join-room welcome entities from a WelcomeDataSource, and the only one here that
 * forwards needSpeed, so true gives its type its own ChatSpeedManager when the builder uses a
 * DelayedMessageHandler.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.JoinRoomWelcomInPubChatEntity;
import com.obronix.common.pubchats.datasource.WelcomeDataSource;

public class JoinRoomRepository<E extends JoinRoomWelcomInPubChatEntity> extends PubChatRepository<E> {

    public JoinRoomRepository(WelcomeDataSource dataSource, Class<E> fileSnapEntityClass,boolean needSpeed) {
        super(dataSource, fileSnapEntityClass,needSpeed);
        registerConnectionDataSource(dataSource);
    }
}

/*
 * Public chat repository that can also send messages through its data source.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.pubchats.datasource.PublicChatDataSource;

public class PublicChatRepository<E extends PublicMessageEntity> extends PubChatRepository<E> {
    /**
     * Static, so sendMessage on any instance uses the data source of the most recently constructed
     * PublicChatRepository.
     */
    private static PublicChatDataSource dataSource;

    public PublicChatRepository(PublicChatDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        PublicChatRepository.dataSource = dataSource;
        registerConnectionDataSource(dataSource);
    }


    public void sendMessage(PublicMessageEntity messageEntity) {
        dataSource.sendMessage(messageEntity);
    }
}

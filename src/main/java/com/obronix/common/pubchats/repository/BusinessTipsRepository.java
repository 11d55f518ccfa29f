/*
 * Pairs a RichChatDataSource with business-tip entities; super must run first so PubChatRepository
 * sets the connection interface and pacing type before registerConnectionDataSource receives the
 * source.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.pubchats.api.entity.BusinessTipsInPubMessageEntity;
import com.obronix.common.pubchats.datasource.RichChatDataSource;

public class BusinessTipsRepository<E extends BusinessTipsInPubMessageEntity> extends PubChatRepository<E> {

    public BusinessTipsRepository(RichChatDataSource dataSource, Class<E> fileSnapEntityClass) {
        super(dataSource, fileSnapEntityClass);
        registerConnectionDataSource(dataSource);
    }
}

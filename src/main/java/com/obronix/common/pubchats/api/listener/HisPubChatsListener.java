package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.HisPubChatMessageEntity;

/** Receives the public chat's the chat history (cr.pubs). */
public interface HisPubChatsListener extends BaseDataListener<HisPubChatMessageEntity> {
}

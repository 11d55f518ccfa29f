package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.PublicMessageEntity;

/** Receives the public chat's chat lines (cr.pub). */
public interface PublicChatListener extends BaseDataListener<PublicMessageEntity> {
}

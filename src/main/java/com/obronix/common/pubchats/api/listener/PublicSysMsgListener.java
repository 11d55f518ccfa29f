package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.SysMsgInPubChatEntity;

/** Receives the public chat's system messages (cr.sys). */
public interface PublicSysMsgListener extends BaseDataListener<SysMsgInPubChatEntity> {
}

package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.KickOutInPubChatEntity;

/** Receives the public chat's kick-out notices (c.kick). */
public interface KickOutListener extends BaseDataListener<KickOutInPubChatEntity> {
}

package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.LightUpMsgInPubChatEntity;

/** Receives the public chat's light-ups (cr.lk). */
public interface LightUpMsgListener extends BaseDataListener<LightUpMsgInPubChatEntity> {
}

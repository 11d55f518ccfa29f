package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.JRSysInPubChatEntity;

/** Receives the public chat's system notices of users joining (c.sm.jr). */
public interface JRSysListener extends BaseDataListener<JRSysInPubChatEntity> {
}

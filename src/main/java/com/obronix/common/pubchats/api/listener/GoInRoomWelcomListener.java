package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.GoInRoomMessageEntity;

/** Receives the public chat's welcomes of users coming in (c.welcome, c.visitor.welcome). */
public interface GoInRoomWelcomListener extends BaseDataListener<GoInRoomMessageEntity> {
}

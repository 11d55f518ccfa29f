package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.GiftEntity;

/** Receives the public chat's gifts (c.sg.pub). */
public interface GiftMsgListener extends BaseDataListener<GiftEntity> {
}

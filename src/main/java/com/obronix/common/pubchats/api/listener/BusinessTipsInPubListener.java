package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.BusinessTipsInPubMessageEntity;

/** Receives the public chat's business tips (cr.ch.rich). */
public interface BusinessTipsInPubListener extends BaseDataListener<BusinessTipsInPubMessageEntity> {
}

package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.ForbidVoiceInPubChtEntity;

/** Receives the public chat's forbid-talk notices (c.cf). */
public interface ForbidVoiceListener extends BaseDataListener<ForbidVoiceInPubChtEntity> {
}

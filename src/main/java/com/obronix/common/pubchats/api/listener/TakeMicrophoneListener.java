package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.TakeMicroInPubChatEntity;

/** Receives the public chat's link-mic lines (live.linkmic.chat). */
public interface TakeMicrophoneListener extends BaseDataListener<TakeMicroInPubChatEntity> {
}

/*
 * Callers set options through the builder that initOptions returns, register listeners for the
 * kinds of message they handle, and call subcribe to start delivery and unSubcribe to stop it.
 * sendPubLicChat is the one method that sends a chat line.
 */
package com.obronix.common.pubchats.api;

import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.pubchats.api.listener.BarrageMsgListener;
import com.obronix.common.pubchats.api.listener.BusinessTipsInPubListener;
import com.obronix.common.pubchats.api.listener.ForbidVoiceListener;
import com.obronix.common.pubchats.api.listener.GiftMsgListener;
import com.obronix.common.pubchats.api.listener.GoInRoomWelcomListener;
import com.obronix.common.pubchats.api.listener.HisPubChatsListener;
import com.obronix.common.pubchats.api.listener.JRSysListener;
import com.obronix.common.pubchats.api.listener.KickOutListener;
import com.obronix.common.pubchats.api.listener.LightUpMsgListener;
import com.obronix.common.pubchats.api.listener.PublicChatListener;
import com.obronix.common.pubchats.api.listener.PublicSysMsgListener;
import com.obronix.common.pubchats.api.listener.TakeMicrophoneListener;

/**
 * The public chat of the current room: a listener per kind of message pushed to it (directly or
 * paced, as initOptions sets), start and stop of the delivery, and sending a chat line.
 */
public interface PubChatsService {

    InitBuilder initOptions();

    void registerBarrageMsgListener(BarrageMsgListener barrageMsgListener);

    void registerBusinessTipsListener(BusinessTipsInPubListener businessTipsInPubListener);

    /**
     * Takes the same listener type as registerVisitorEnterRoomListener, so one
     * GoInRoomWelcomListener object can serve both.
     */
    void registerEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener);

    /**
     * This overload adds a needSpeed flag to the registration; the one-argument form takes no
     * flag.
     */
    void registerEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener, boolean needSpeed);

    void registerForbidVoiceListener(ForbidVoiceListener forbidVoiceListener);

    void registerGiftRoomListener(GiftMsgListener giftMsgListener);

    void registerHisPubChatsListener(HisPubChatsListener hisPubChatsListener);

    void registerJRSysListener(JRSysListener jrSysListener);

    void registerKickOutListener(KickOutListener kickOutListener);

    void registerLightUpMsgListener(LightUpMsgListener lightUpMsgListener);

    void registerPublicChatListener(PublicChatListener publicChatListener);

    void registerSysMsgListener(PublicSysMsgListener sysMsgListener);

    void registerTakeMicrophoneListener(TakeMicrophoneListener takeMicrophoneListener);

    /**
     * Visitor entries use the same GoInRoomWelcomListener type as the entries registered through
     * registerEnterRoomListener.
     */
    void registerVisitorEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener);

    void sendPubLicChat(PublicMessageEntity messageEntity);

    /**
     * Callers must use the spellings subcribe and unSubcribe exactly as declared.
     */
    void subcribe();

    void unSubcribe();
}

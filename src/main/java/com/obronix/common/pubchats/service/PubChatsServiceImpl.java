/*
 * Implements the public chat service by turning each listener registration into a new data source
 * and a typed repository, then attaching the listener through a CallbackDispatcher. Repositories
 * read the builder's connection interface only while they are built, so initOptions and its
 * settings must come before the register calls they should affect. Subscribing and unsubscribing
 * go to ChatMsgCenterManager. Only the enter-room registration can ask for per-type pacing, and
 * the visitor repository skips PubChatRepository altogether.
 */
package com.obronix.common.pubchats.service;

import com.obronix.common.baselibcomponent.dispatcher.CallbackDispatcher;
import com.obronix.common.pubchats.api.InitBuilder;
import com.obronix.common.pubchats.api.PubChatsService;
import com.obronix.common.pubchats.api.entity.BarrageMessageEntity;
import com.obronix.common.pubchats.api.entity.BusinessTipsInPubMessageEntity;
import com.obronix.common.pubchats.api.entity.ForbidVoiceInPubChtEntity;
import com.obronix.common.pubchats.api.entity.GiftEntity;
import com.obronix.common.pubchats.api.entity.GoInRoomMessageEntity;
import com.obronix.common.pubchats.api.entity.HisPubChatMessageEntity;
import com.obronix.common.pubchats.api.entity.JRSysInPubChatEntity;
import com.obronix.common.pubchats.api.entity.JoinRoomWelcomInPubChatEntity;
import com.obronix.common.pubchats.api.entity.KickOutInPubChatEntity;
import com.obronix.common.pubchats.api.entity.LightUpMsgInPubChatEntity;
import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.pubchats.api.entity.SysMsgInPubChatEntity;
import com.obronix.common.pubchats.api.entity.TakeMicroInPubChatEntity;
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
import com.obronix.common.pubchats.datasource.BroadcastDataSource;
import com.obronix.common.pubchats.datasource.ConfigDataSource;
import com.obronix.common.pubchats.datasource.JoinDataSource;
import com.obronix.common.pubchats.datasource.KickDataSource;
import com.obronix.common.pubchats.datasource.LikeDataSource;
import com.obronix.common.pubchats.datasource.LinkMicChatDataSource;
import com.obronix.common.pubchats.datasource.PubSgDataSource;
import com.obronix.common.pubchats.datasource.PubsDataSource;
import com.obronix.common.pubchats.datasource.PublicChatDataSource;
import com.obronix.common.pubchats.datasource.RichChatDataSource;
import com.obronix.common.pubchats.datasource.SystemDataSource;
import com.obronix.common.pubchats.datasource.VisitorWelcomeDataSource;
import com.obronix.common.pubchats.datasource.WelcomeDataSource;
import com.obronix.common.pubchats.repository.BarrageRepository;
import com.obronix.common.pubchats.repository.BusinessTipsRepository;
import com.obronix.common.pubchats.repository.ForbidVoiceRepository;
import com.obronix.common.pubchats.repository.GiftRepository;
import com.obronix.common.pubchats.repository.HisPubChatRepository;
import com.obronix.common.pubchats.repository.JRSysRepository;
import com.obronix.common.pubchats.repository.JoinRoomRepository;
import com.obronix.common.pubchats.repository.KickOutRepository;
import com.obronix.common.pubchats.repository.LightUpRepository;
import com.obronix.common.pubchats.repository.PubChatConfig;
import com.obronix.common.pubchats.repository.PublicChatRepository;
import com.obronix.common.pubchats.repository.SysMsgRepository;
import com.obronix.common.pubchats.repository.TakeMicroRepository;
import com.obronix.common.pubchats.repository.VisitorEnterRepository;
import com.obronix.common.pubchats.msgcenter.ChatMsgCenterManager;

public class PubChatsServiceImpl implements PubChatsService {

    /**
     * Builds the message centre first: it sets the connection interface that data sources and
     * the pacing dispatcher take when they are built.
     */
    public PubChatsServiceImpl() {
        // The result is discarded; the call only forces the singleton to exist.
        ChatMsgCenterManager.getInstance();
    }

    @Override
    public InitBuilder initOptions() {
        // Each call returns a fresh builder and discards any settings made on an earlier one.
        return PubChatConfig.getInstance().createBuilder();
    }

    @Override
    public void registerBarrageMsgListener(BarrageMsgListener barrageMsgListener) {
        // A new data source and repository on every call, so registering twice yields two
        // repositories, each with its own CallbackDispatcher; nothing here removes the earlier
        // one.
        BarrageRepository<BarrageMessageEntity> barrageRepository = new BarrageRepository<BarrageMessageEntity>(new BroadcastDataSource(), BarrageMessageEntity.class);
        // The listener is attached only after the constructor has registered the data source.
        barrageRepository.setDispatcher(new CallbackDispatcher<>(barrageMsgListener));
    }

    @Override
    public void registerBusinessTipsListener(BusinessTipsInPubListener businessTipsInPubListener) {
        // Same pattern as the barrage registration, with a RichChatDataSource and business-tip
        // entities.
        BusinessTipsRepository<BusinessTipsInPubMessageEntity> businessTipsRoomRepository = new BusinessTipsRepository<BusinessTipsInPubMessageEntity>(new RichChatDataSource(), BusinessTipsInPubMessageEntity.class);
        businessTipsRoomRepository.setDispatcher(new CallbackDispatcher<>(businessTipsInPubListener));
    }

    @Override
    public void registerEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener) {
        // Delegates with needSpeed false, so welcome messages use the shared PubChatSpeedManager
        // when the builder's interface is a DelayedMessageHandler.
        registerEnterRoomListener(goInRoomTipsInPubListener, false);
    }

    @Override
    public void registerForbidVoiceListener(ForbidVoiceListener forbidVoiceListener) {
        // The entity class given here is the one PubChatRepository passes on to
        // AbstractConnRepository.
        ForbidVoiceRepository<ForbidVoiceInPubChtEntity> forbidVoiceRoomRepository = new ForbidVoiceRepository<ForbidVoiceInPubChtEntity>(new ConfigDataSource(), ForbidVoiceInPubChtEntity.class);
        forbidVoiceRoomRepository.setDispatcher(new CallbackDispatcher<>(forbidVoiceListener));
    }

    @Override
    public void registerGiftRoomListener(GiftMsgListener goInRoomTipsInPubListener) {
        // Gift entities arrive from a PubSgDataSource and take the shared pacing path.
        GiftRepository<GiftEntity> giftRoomRepository = new GiftRepository<GiftEntity>(new PubSgDataSource(), GiftEntity.class);
        giftRoomRepository.setDispatcher(new CallbackDispatcher<>(goInRoomTipsInPubListener));
    }

    @Override
    public void registerHisPubChatsListener(HisPubChatsListener hisPubChatsListener) {
        // HisPubChatMessageEntity messages come from a PubsDataSource; like every register method,
        // each call adds another listener instead of replacing one.
        HisPubChatRepository<HisPubChatMessageEntity> hisPubChtRomRepository = new HisPubChatRepository<HisPubChatMessageEntity>(new PubsDataSource(), HisPubChatMessageEntity.class);
        hisPubChtRomRepository.setDispatcher(new CallbackDispatcher<>(hisPubChatsListener));
    }

    @Override
    public void registerJRSysListener(JRSysListener jrSysListener) {
        // A JoinDataSource feeds JRSysInPubChatEntity messages to jrSysListener through a new
        // repository.
        JRSysRepository<JRSysInPubChatEntity> jrSysRoomRepository = new JRSysRepository<JRSysInPubChatEntity>(new JoinDataSource(), JRSysInPubChatEntity.class);
        jrSysRoomRepository.setDispatcher(new CallbackDispatcher<>(jrSysListener));
    }

    @Override
    public void registerKickOutListener(KickOutListener kickOutListener) {
        // KickDataSource entities reach kickOutListener through the CallbackDispatcher set below.
        KickOutRepository<KickOutInPubChatEntity> kickOutRoomRepository = new KickOutRepository<KickOutInPubChatEntity>(new KickDataSource(), KickOutInPubChatEntity.class);
        kickOutRoomRepository.setDispatcher(new CallbackDispatcher<>(kickOutListener));
    }

    @Override
    public void registerLightUpMsgListener(LightUpMsgListener lightUpMsgListener) {
        // LikeDataSource messages are typed as LightUpMsgInPubChatEntity for lightUpMsgListener.
        LightUpRepository<LightUpMsgInPubChatEntity> lightUpRoomRepository = new LightUpRepository<LightUpMsgInPubChatEntity>(new LikeDataSource(), LightUpMsgInPubChatEntity.class);
        lightUpRoomRepository.setDispatcher(new CallbackDispatcher<>(lightUpMsgListener));
    }

    @Override
    public void registerPublicChatListener(PublicChatListener publicChatListener) {
        // Building a new PublicChatRepository also rebinds the static data source that its
        // sendMessage uses.
        PublicChatRepository<PublicMessageEntity> publicChatRepository = new PublicChatRepository<PublicMessageEntity>(new PublicChatDataSource(), PublicMessageEntity.class);
        publicChatRepository.setDispatcher(new CallbackDispatcher<>(publicChatListener));
    }

    @Override
    public void registerSysMsgListener(PublicSysMsgListener sysMsgListener) {
        // SystemDataSource messages reach sysMsgListener as SysMsgInPubChatEntity.
        SysMsgRepository<SysMsgInPubChatEntity> sysMsgRoomRepository = new SysMsgRepository<SysMsgInPubChatEntity>(new SystemDataSource(), SysMsgInPubChatEntity.class);
        sysMsgRoomRepository.setDispatcher(new CallbackDispatcher<>(sysMsgListener));
    }

    @Override
    public void registerTakeMicrophoneListener(TakeMicrophoneListener takeMicrophoneListener) {
        // A LinkMicChatDataSource feeds TakeMicroInPubChatEntity messages to
        // takeMicrophoneListener.
        TakeMicroRepository<TakeMicroInPubChatEntity> takeMicroRoomRepository = new TakeMicroRepository<TakeMicroInPubChatEntity>(new LinkMicChatDataSource(), TakeMicroInPubChatEntity.class);
        takeMicroRoomRepository.setDispatcher(new CallbackDispatcher<>(takeMicrophoneListener));
    }

    @Override
    public void registerVisitorEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener) {
        // The raw VisitorEnterRepository bypasses PubChatRepository, so this data source gets no
        // builder interface or pacing registration from the repository; the listener type is the
        // same one the enter-room registration takes.
        VisitorEnterRepository visitorEnterRepository = new VisitorEnterRepository(new VisitorWelcomeDataSource(), GoInRoomMessageEntity.class);
        visitorEnterRepository.setDispatcher(new CallbackDispatcher<>(goInRoomTipsInPubListener));
    }

    /**
     * Sends through a data source that is not registered, so no listener is added per send.
     */
    @Override
    public void sendPubLicChat(PublicMessageEntity messageEntity) {
        // Works without any listener having been registered, unlike
        // PublicChatRepository.sendMessage, which needs a repository instance.
        new PublicChatDataSource().sendMessage(messageEntity);
    }

    @Override
    public void subcribe() {
        // Starts the message centre listening; registering listeners and subscribing are separate
        // calls.
        ChatMsgCenterManager.getInstance().startListening();
    }

    @Override
    public void unSubcribe() {
        // Stops the message centre listening; repositories and dispatchers created by earlier
        // register calls are left in place.
        ChatMsgCenterManager.getInstance().stopListening();
    }

    @Override
    public void registerEnterRoomListener(GoInRoomWelcomListener goInRoomTipsInPubListener,boolean needSpeed) {
        // With needSpeed true and a DelayedMessageHandler as the builder's interface, welcome
        // messages queue in their own ChatSpeedManager instead of the shared PubChatSpeedManager.
        JoinRoomRepository<JoinRoomWelcomInPubChatEntity> joinRoomRoomRepository = new JoinRoomRepository<JoinRoomWelcomInPubChatEntity>(new WelcomeDataSource(), JoinRoomWelcomInPubChatEntity.class,needSpeed);
        joinRoomRoomRepository.setDispatcher(new CallbackDispatcher<>(goInRoomTipsInPubListener));
    }
}

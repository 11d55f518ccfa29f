/*
 * Bridges long-connection pushes into Rx subjects, keyed by registered message types. Callers
 * register a MessageState per label, then subscribeMain wires five observers on the connection and
 * subscribeInvites wires the invite observer. Each observer takes the first entry of the "ms"
 * array and looks up the state by its "tp" value. It then deserializes "bd" with Gson into the
 * state's registered type and emits that same state object. State objects are shared and
 * overwritten in place on every push, so an emitted state reflects the latest message of its type.
 * release clears the states except the invite one, removes the five main labels, unregisters their
 * observers and completes the main subject.
 */
package com.obronix.common.linkmic.request.model;

import com.google.gson.Gson;
import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.core.third.ConnectionInterface;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ClearRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.QueryRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.StopRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.TypedRequest;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorAgreeMessageEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.subjects.PublishSubject;

/**
 * 长连接消息处理器
 */
public class LinkMicMessageHandler {
    /**
     * Replaced on each subscribeInvites call. It receives invite pushes only while mainSubject is
     * null.
     */
    private PublishSubject<MessageState> inviteSubject;
    /**
     * Null until subscribeMain runs and again after release. While it is set, every handler, the
     * invite handler included, publishes to it.
     */
    private PublishSubject<MessageState> mainSubject;

    /**
     * States keyed by the label passed to registerMessageType. Each handler looks up the message's
     * "tp" value here and drops the message when there is no entry.
     */
    private ConcurrentHashMap<String, MessageState> messageStates;


    public LinkMicMessageHandler() {
        messageStates = new ConcurrentHashMap<>();
        // The connection is fetched once, from the ThirdLibFactory instance. All observer
        // registration and removal below goes through it.
        connection = ThirdLibFactory.getInstance().getConnectionInterface();
    }


    public ConnectionInterface connection;


    /**
     * Registers the five main handlers under the key "s.m". The invite key is registered
     * separately, by subscribeInvites.
     */
    private void registerObservers() {
        connection.registerMsgDataCenterObserver("s.m", "live.c.lk_kick", findHandler("live.c.lk_kick"));
        connection.registerMsgDataCenterObserver("s.m", "live.c.lkapply", findHandler("live.c.lkapply"));
        connection.registerMsgDataCenterObserver("s.m", "live.c.lk_inv_rst", findHandler("live.c.lk_inv_rst"));
        connection.registerMsgDataCenterObserver("s.m", "live.c.lk_apply_rst", findHandler("live.c.lk_apply_rst"));
        connection.registerMsgDataCenterObserver("s.m", "live.c.lkupd", findHandler("live.c.lkupd"));
    }

    /**
     * findHandler returns the same field objects that were registered, so these calls remove
     * exactly those observers. The invite observer is not touched here.
     */
    private void unregisterObservers() {
        connection.unregisterMsgDataCenterObserver(findHandler("live.c.lk_kick"));
        connection.unregisterMsgDataCenterObserver(findHandler("live.c.lkapply"));
        connection.unregisterMsgDataCenterObserver(findHandler("live.c.lk_inv_rst"));
        connection.unregisterMsgDataCenterObserver(findHandler("live.c.lk_apply_rst"));
        connection.unregisterMsgDataCenterObserver(findHandler("live.c.lkupd"));
    }

    /**
     * Only index 0 of "ms" is read, and any further entries are ignored. A missing array returns
     * null. An empty array makes get throw JSONException, which is caught and printed, so the
     * result is null.
     */
    private JSONObject parseMessage(JSONObject data) {
        JSONObject message = null;
        JSONArray jsonArray = data.optJSONArray("ms");
        if (jsonArray == null) {
            return null;
        } else {
            try {
                message = (JSONObject) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }


    /**
     * 订阅连麦邀请消息
     */
    public PublishSubject<MessageState> subscribeInvites(StopRequest request) {
        // Each call replaces inviteSubject without completing the previous one, so an earlier
        // subscriber simply stops receiving invites. The invite observer is registered again on
        // every call.
        inviteSubject = PublishSubject.create();
        connection.registerMsgDataCenterObserver("s.m", "live.c.lk_inv", this.findHandler("live.c.lk_inv"));
        return inviteSubject;
    }

    /**
     * Reuses an existing state for the label, so its typeByClass table accumulates. For example,
     * registering label L with class A and type TA, then with class B and type TB, leaves both A
     * and B mapped, with B and TB current. The result handlers use that table to switch types per
     * push.
     */
    public void registerMessageType(TypedRequest request) {
        MessageState state;

        if (this.messageStates.get(request.label) == null) {
            state = new MessageState();
            this.messageStates.put(request.label, state);
        } else {
            state = this.messageStates.get(request.label);
        }
        state.msgType = request.label;
        state.dataType = request.responseType;
        state.entityClass = request.targetClass;
        state.typeByClass.put(state.entityClass, state.dataType);
    }

    /**
     * clear empties the stream-info map in place before the state is removed. That map is the one
     * held by earlier results, so their streamInfoMap is emptied too.
     */
    public void unregisterMessageType(QueryRequest request) {
        MessageState state = this.messageStates.get(request.key);
        if(state != null) {
            state.clear();
            this.messageStates.remove(request.key);
        }
    }

    /**
     * Every state except the invite one is cleared, but only the five main labels are removed, so
     * other cleared labels stay in the map. The invite observer and inviteSubject survive, so
     * invite pushes go to inviteSubject again once mainSubject is null.
     */
    public void release() {
        for(Map.Entry<String, MessageState> entry : this.messageStates.entrySet()){
            if(!"live.c.lk_inv".equals(entry.getKey())) {
                entry.getValue().clear();
            }
        }
        this.messageStates.remove("live.c.lk_kick");
        this.messageStates.remove("live.c.lkapply");
        this.messageStates.remove("live.c.lk_inv_rst");
        this.messageStates.remove("live.c.lk_apply_rst");
        this.messageStates.remove("live.c.lkupd");

        this.unregisterObservers();

        // Completing the subject ends the handleClear streams. Nulling it sends later invite
        // pushes back to inviteSubject.
        if(this.mainSubject != null) {
            this.mainSubject.onCompleted();
            this.mainSubject = null;
        }
    }

    public PublishSubject<MessageState> subscribeMain(ClearRequest request) {
        // Completing the previous subject ends its subscribers instead of leaving them waiting.
        // Observers are unregistered before being registered, so a repeated call re-registers the
        // same observer objects rather than adding to the old registration.
        if(this.mainSubject != null) {
            this.mainSubject.onCompleted();
        }
        this.mainSubject = PublishSubject.create();
        this.unregisterObservers();
        this.registerObservers();
        return this.mainSubject;
    }


    /**
     * Maps the six known keys to their handler fields, and any other key returns null. The
     * handlers are field initializers declared below, but Java runs them before the constructor
     * body, so they are set before any method can call this.
     */
    public MsgDataCenterObserver findHandler(String subKey) {
        MsgDataCenterObserver handler = null;
        switch (subKey) {
            case "live.c.lk_kick":
                handler = this.kickHandler;
                break;
            case "live.c.lkapply":
                handler = this.applyHandler;
                break;
            case "live.c.lk_inv_rst":
                handler = this.inviteResultHandler;
                break;
            case "live.c.lk_inv":
                handler = this.inviteHandler;
                break;
            case "live.c.lk_apply_rst":
                handler = this.applyResultHandler;
                break;
            case "live.c.lkupd":
                handler = this.updateHandler;
                break;
        }
        return handler;
    }

    /**
     * The pattern shared by the other handlers: take the first message, find the state by "tp",
     * parse "bd" into state.dataType, then emit. The entity is stored on the state even when
     * mainSubject is null and nothing is emitted.
     */
    MsgDataCenterObserver kickHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state = messageStates.get(msgType);
        if (state == null) {
            return;
        }
        JSONObject bd = message.optJSONObject("bd");
        if (bd == null) {
            return;
        }

        state.entity = this.gson.fromJson(bd.toString(), state.dataType);
        if(mainSubject != null) {
            mainSubject.onNext(state);
        }
    };

    /**
     * Same steps as kickHandler. Because it is a separate observer object, findHandler can
     * register and remove it under its own key.
     */
    MsgDataCenterObserver applyHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state = messageStates.get(msgType);
        if (state == null) {
            return;
        }
        JSONObject bd = message.optJSONObject("bd");
        if (bd == null) {
            return;
        }
        state.entity = this.gson.fromJson(bd.toString(), state.dataType);

        if(mainSubject != null) {
            mainSubject.onNext(state);
        }
    };

    /**
     * e_tp chooses the parse type: 1 takes the type registered for ApplyRequest, any other value
     * the one for InviteRequest. Both classes therefore need registering under this label. For
     * example, e_tp 1 with ApplyRequest registered as type T parses "bd" as T. A missing e_tp
     * makes getInt throw; the exception is logged and nothing is emitted.
     */
    MsgDataCenterObserver inviteResultHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state =  messageStates.get(msgType);
        if(state == null) {
            return;
        }
        try {
            JSONObject bd = message.optJSONObject("bd");
            if (bd == null) {
                return;
            }
            int etype = bd.getInt("e_tp");

            if(etype == 1) {
                state.entityClass = LinkMicRequestHolder.ApplyRequest.class;
                state.dataType = state.typeByClass.get(state.entityClass);
            }else {
                state.entityClass = LinkMicRequestHolder.InviteRequest.class;
                state.dataType = state.typeByClass.get(state.entityClass);
            }

            state.entity = this.gson.fromJson(bd.toString(), state.dataType);

            if(mainSubject != null) {
                mainSubject.onNext(state);
            }


        } catch (JSONException e) {
            IKLog.i("LinkMicManager", "-------------------LinkMicMsgDataHandle-------------------\n长连接异常- error = " + e.getMessage());
            e.printStackTrace();
        }
    };

    /**
     * The only handler with a fallback. It emits to mainSubject when one exists, otherwise to
     * inviteSubject, which must have been created by subscribeInvites first.
     */
    MsgDataCenterObserver inviteHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state =  messageStates.get(msgType);
        if(state == null) {
            return;
        }
        JSONObject bd = message.optJSONObject("bd");
        if (bd == null) {
            return;
        }
        state.entity = this.gson.fromJson(bd.toString(), state.dataType);

        if(mainSubject != null) {
            mainSubject.onNext(state);
        }else {
            inviteSubject.onNext(state);
        }
    };

    /**
     * e_tp 1 takes UnmuteSeatRequest's registered type, and any other value takes
     * MuteSeatRequest's. The slot map is rebuilt only when e_tp is 1 and the entity is an agree
     * message. Otherwise the state keeps its previous streamInfos.
     */
    MsgDataCenterObserver applyResultHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state = messageStates.get(msgType);
        if(state == null) {
            return;
        }
        try {
            JSONObject bd = message.optJSONObject("bd");
            if (bd == null) {
                return;
            }
            int etype = bd.getInt("e_tp");
            if(etype == 1) {
                state.entityClass = LinkMicRequestHolder.UnmuteSeatRequest.class;
                state.dataType = state.typeByClass.get(state.entityClass);
            }else {
                state.entityClass = LinkMicRequestHolder.MuteSeatRequest.class;
                state.dataType = state.typeByClass.get(state.entityClass);
            }
            state.entity = this.gson.fromJson(bd.toString(), state.dataType);
            //解析成功，特殊处理同意上麦的消息
            if(etype == 1) {
                if(state.entity instanceof NWReceiveJoinAnchorAgreeMessageEntity) {
                    List<StreamInfosEntity> streamInfos = ((NWReceiveJoinAnchorAgreeMessageEntity)state.entity).stream_infos;

                    // A new map is allocated rather than the old one cleared, so results emitted
                    // earlier keep the map they referenced. A null list gives an empty map. Slots
                    // 0 and 2 give keys 0 and 2.
                    state.streamInfos = new HashMap<>();

                    int size = streamInfos == null ? 0 : streamInfos.size();
                    for(int i = 0; i < size; i++) {
                        StreamInfosEntity item = streamInfos.get(i);
                        state.streamInfos.put(item.slotId, item);
                    }
                }
            }

            if(mainSubject != null) {
                mainSubject.onNext(state);
            }


        } catch (JSONException e) {
            IKLog.i("LinkMicManager", "-------------------LinkMicMsgDataHandle-------------------\n长连接异常- error = " + e.getMessage());
            e.printStackTrace();
        }
    };

    /**
     * Rebuilds the slot map for seat messages the same way, where a null list gives an empty map.
     * For other entity types the previous streamInfos stays on the state and is emitted again.
     */
    MsgDataCenterObserver updateHandler = jsonData -> {
        JSONObject message = LinkMicMessageHandler.this.parseMessage(jsonData);
        String msgType = message.optString("tp", "");
        MessageState state = messageStates.get(msgType);
        if(state == null) {
            return;
        }
        JSONObject bd = message.optJSONObject("bd");
        if (bd == null) {
            return;
        }
        state.entity = this.gson.fromJson(bd.toString(), state.dataType);
        //特殊处理，加入流信息
        if(state.entity instanceof NWAnchorSeatMessageEntity) {
            List<StreamInfosEntity> streamInfos = ((NWAnchorSeatMessageEntity)state.entity).stream_infos;
            int size = streamInfos == null ? 0 : streamInfos.size();
            state.streamInfos = new HashMap<>();
            for(int i = 0; i < size; i++) {
                StreamInfosEntity info = streamInfos.get(i);
                state.streamInfos.put(info.slotId, info);
            }
        }
        if(mainSubject != null) {
            mainSubject.onNext(state);
        }

    };

    Gson gson = new Gson();
}

/*
 * Turns request holders from the store's input stream into actions for the action processor,
 * picking the action by the holder's runtime type. interpret tries interpretLocal, then
 * interpretDirect, then interpretInvite, and keeps the first non-null result. A null result means
 * no action, and the store filters those out. Some branches build no action and instead call the
 * shared LinkMicService (watch, updateSeat, removeListener), so those requests only have side
 * effects. fillLiveId runs earlier in the same pipeline and rewrites the request's live id through
 * the same service.
 */
package com.obronix.common.linkmic.store;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.LinkMicService;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ClearRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ConnectRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ReleaseRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.StopRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.TypedRequest;
import com.obronix.common.linkmic.core.LinkMicAction;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.ApplyRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.BanRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.DisconnectRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.EnterSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.FinishRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.GiftRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.HeartbeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.InfoRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.InviteRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.JoinRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.KickSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.LeaveSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.ListenerKeyRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.LockSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.MuteSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.OfflineRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.OnlineRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.PullRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.PushStreamRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.ReconnectRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.ReportRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.StreamInfoRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.SwitchRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.UnlockSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.UnmuteSeatRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.WatchRequest;

/**
 * The Interpreter interface declares no methods, so callers reach these methods through the
 * concrete type.
 */
public final class IntentInterpreter implements Interpreter {
    /**
     * Set once by the constructor; used by the side-effect branches and by live id resolution.
     */
    LinkMicService manager;

     public IntentInterpreter( LinkMicService linkMicManager) {
        this.manager = linkMicManager;
    }

    /**
     * Pull, switch, reconnect, ban, disconnect and finish holders are wrapped in a ConnectRequest.
     * Heartbeat, apply and invite holders become TypedRequests keyed by a message string. Anything
     * else returns null, so interpret falls through to interpretInvite. The checks run in order,
     * so a holder matching several types gets the first branch.
     */
    public LinkMicAction interpretDirect( LinkMicRequestHolder linkMicHolder) {
        if (linkMicHolder instanceof PullRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof SwitchRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof ReconnectRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof BanRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof DisconnectRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof FinishRequest) {
            return new ConnectRequest(linkMicHolder);
        }
        if (linkMicHolder instanceof HeartbeatRequest) {
            // Heartbeat passes the holder's runtime class as the target, while apply and invite
            // below pass fixed class literals; those two share one message key and differ only by
            // that class.
            return new TypedRequest("live.c.lkapply", linkMicHolder.getClass(), linkMicHolder.responseType);
        }
        if (linkMicHolder instanceof ApplyRequest) {
            return new TypedRequest("live.c.lk_inv_rst", ApplyRequest.class, linkMicHolder.responseType);
        }
        if (linkMicHolder instanceof InviteRequest) {
            return new TypedRequest("live.c.lk_inv_rst", InviteRequest.class, linkMicHolder.responseType);
        }
        return null;
    }

    /**
     * Join, info, unlock-seat, lock-seat and gift holders become ConnectRequests. Listener-key,
     * unmute, mute and enter-seat holders become TypedRequests. Kick-seat produces no action.
     */
    public LinkMicAction interpretInvite( LinkMicRequestHolder linkMicIntentHolder) {
        if (linkMicIntentHolder instanceof JoinRequest) {
            return new ConnectRequest(linkMicIntentHolder);
        }
        if (linkMicIntentHolder instanceof InfoRequest) {
            return new ConnectRequest(linkMicIntentHolder);
        }
        if (linkMicIntentHolder instanceof UnlockSeatRequest) {
            return new ConnectRequest(linkMicIntentHolder);
        }
        if (linkMicIntentHolder instanceof LockSeatRequest) {
            return new ConnectRequest(linkMicIntentHolder);
        }
        if (linkMicIntentHolder instanceof GiftRequest) {
            return new ConnectRequest(linkMicIntentHolder);
        }
        if (linkMicIntentHolder instanceof ListenerKeyRequest) {
            return new TypedRequest("live.c.lk_inv", linkMicIntentHolder.getClass(), linkMicIntentHolder.responseType);
        }
        if (linkMicIntentHolder instanceof KickSeatRequest) {
            // Kick-seat only removes the listener registered under ListenerKeyRequest, then falls
            // through to the final return null, so nothing reaches the processor for it.
            this.manager.removeListener(ListenerKeyRequest.class);
        } else if (linkMicIntentHolder instanceof UnmuteSeatRequest) {
            // Unmute and mute share one message key and are told apart only by the fixed target
            // class.
            return new TypedRequest("live.c.lk_apply_rst", UnmuteSeatRequest.class, linkMicIntentHolder.responseType);
        } else {
            if (linkMicIntentHolder instanceof MuteSeatRequest) {
                return new TypedRequest("live.c.lk_apply_rst", MuteSeatRequest.class, linkMicIntentHolder.responseType);
            }
            if (linkMicIntentHolder instanceof EnterSeatRequest) {
                return new TypedRequest("live.c.lk_kick", linkMicIntentHolder.getClass(), linkMicIntentHolder.responseType);
            }
        }
        return null;
    }

    /**
     * Local types take precedence because interpretLocal runs first. A holder that only triggers a
     * side effect there, such as a watch request, still goes through the other two interpreters,
     * which return null unless it also matches one of their types.
     */
    public LinkMicAction interpret( LinkMicRequestHolder linkMicHolder) {
        LinkMicAction actionFromIntent = interpretLocal(linkMicHolder);
        if (actionFromIntent == null) {
            actionFromIntent = interpretDirect(linkMicHolder);
        }
        if (actionFromIntent == null) {
            actionFromIntent = interpretInvite(linkMicHolder);
        }
        // Logged for every holder, including ones that map to a null action.
        IKLog.i("LinkMicManager", "-------------------LinkMicIntentInterpreter------------------- \n---------actionFromIntent(" + linkMicHolder + ")\nreturn---------" + actionFromIntent, new Object[0]);
        return actionFromIntent;
    }

    /**
     * Mutates the holder's request in place and returns the same holder. A holder whose request is
     * null passes through untouched; otherwise live_id is replaced by whatever the service
     * resolves from its current value.
     */
    public LinkMicRequestHolder fillLiveId( LinkMicRequestHolder linkMicIntentHolder) {
        NWLinkMicRequest request = linkMicIntentHolder.request;
        if (request != null) {
            request.live_id = this.manager.resolveLiveId(request.live_id);
        }
        return linkMicIntentHolder;
    }

    /**
     * Offline, online and report holders map to StopRequest, ClearRequest and ReleaseRequest, none
     * of which carry holder data. Leave-seat becomes a TypedRequest keyed "live.c.lkupd".
     */
    public LinkMicAction interpretLocal( LinkMicRequestHolder linkMicHolder) {
        if (linkMicHolder instanceof PushStreamRequest) {
            // Fully qualified because the action-side PushStreamRequest shares its simple name
            // with the imported holder type; the holder is cast and passed in.
            return new com.obronix.common.linkmic.action.input.LinkMicRequestBase.PushStreamRequest((PushStreamRequest) linkMicHolder);
        }
        if (linkMicHolder instanceof OfflineRequest) {
            return new StopRequest();
        }
        if (linkMicHolder instanceof OnlineRequest) {
            return new ClearRequest();
        }
        if (linkMicHolder instanceof ReportRequest) {
            return new ReleaseRequest();
        }
        if (linkMicHolder instanceof LeaveSeatRequest) {
            return new TypedRequest("live.c.lkupd", linkMicHolder.getClass(), linkMicHolder.responseType);
        }
        // Watch and stream-info holders act directly on the service and end at return null, so
        // they never produce an action.
        if (linkMicHolder instanceof WatchRequest) {
            this.manager.watch();
        } else if (linkMicHolder instanceof StreamInfoRequest) {
            this.manager.updateSeat(((StreamInfoRequest) linkMicHolder).streamInfo);
        }
        return null;
    }

    /**
     * Returns its argument unchanged; IntentResultFunc calls it for each action in the store
     * pipeline.
     */
    public LinkMicAction passThrough( LinkMicAction linkMicAction) {
        return linkMicAction;
    }
}

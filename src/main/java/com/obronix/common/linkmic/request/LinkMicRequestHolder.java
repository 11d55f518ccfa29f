/*
 * Holds one link-mic request object with its code and the type to read its response as. The nested
 * subclasses mostly add nothing, so each serves only as a distinct type, for instance as a Class
 * key in LinkMicManager's listener map. StreamInfoRequest and PushStreamRequest carry extra
 * payload for their requests.
 */
package com.obronix.common.linkmic.request;

import android.view.ViewGroup;

import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class LinkMicRequestHolder {
    public NWLinkMicRequest request;
    /**
     * A reflect Type rather than a Class, so it can also describe generic response types.
     */
    public Type responseType;
    public int requestCode;

    public LinkMicRequestHolder() {
    }


    /**
     * LinkMicManager.reset keeps the listener under this class key while clearing all the others.
     */
    public static class ListenerKeyRequest extends LinkMicRequestHolder {

    }

    public static class HeartbeatRequest extends LinkMicRequestHolder {

    }

    public static class BanRequest extends LinkMicRequestHolder {

    }

    public static class DisconnectRequest extends LinkMicRequestHolder {

    }

    public static class GiftRequest extends LinkMicRequestHolder {

    }

    public static class FinishRequest extends LinkMicRequestHolder {

    }

    public static class JoinRequest extends LinkMicRequestHolder {

    }

    public static class InfoRequest extends LinkMicRequestHolder {

    }

    public static class UnlockSeatRequest extends LinkMicRequestHolder {

    }

    public static class LockSeatRequest extends LinkMicRequestHolder {

    }

    public static class WatchRequest extends LinkMicRequestHolder {

    }

    public static class KickSeatRequest extends LinkMicRequestHolder {

    }

    public static class UnmuteSeatRequest extends LinkMicRequestHolder {

    }

    public static class MuteSeatRequest extends LinkMicRequestHolder {

    }

    public static class LeaveSeatRequest extends LinkMicRequestHolder {

    }

    public static class EnterSeatRequest extends LinkMicRequestHolder {

    }

    public static class ReconnectRequest extends LinkMicRequestHolder {

    }

    public static class InviteRequest extends LinkMicRequestHolder {

    }

    public static class OfflineRequest extends LinkMicRequestHolder {

    }

    public static class OnlineRequest extends LinkMicRequestHolder {

    }

    public static class ReportRequest extends LinkMicRequestHolder {

    }

    public static class PullRequest extends LinkMicRequestHolder {

    }

    public static class SwitchRequest extends LinkMicRequestHolder {

    }

    public static class ApplyRequest extends LinkMicRequestHolder {

    }

    public static class StreamInfoRequest extends LinkMicRequestHolder {
        public StreamInfosEntity streamInfo;
    }

    /**
     * Carries the seat this user pushes on, the seats to pull, a container per seat index and the
     * listener for push events, plus whether the user is the anchor.
     */
    public static class PushStreamRequest extends LinkMicRequestHolder {
        public List<StreamInfosEntity> pullSlotInfos;
        public boolean isAnchor;
        public Map<Integer, ViewGroup> viewGroupMap;
        public StreamInfosEntity pushSlotInfo;
        public LinkMicPushStreamListener listener;
    }
}

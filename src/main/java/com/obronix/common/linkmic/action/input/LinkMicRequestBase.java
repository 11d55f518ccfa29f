/*
 * Defines the action objects fed into the link-mic action pipeline. Each nested type is a separate
 * LinkMicAction subclass, and the pipeline picks a processor by the action's exact runtime class.
 * Request classes copy their inputs from a LinkMicRequestHolder or from constructor arguments into
 * public fields without checks, and handlers read those fields later.
 */
package com.obronix.common.linkmic.action.input;

import android.view.ViewGroup;

import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.core.LinkMicAction;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * desc: 中间业务层 请求entity
 */
public class LinkMicRequestBase implements LinkMicAction {

    // implements LinkMicAction
    public static class ConnectRequest extends LinkMicRequestBase {

        public Type responseType;
        public NWLinkMicRequest request;
        public int requestCode;
        public Class sourceClass;

        /**
         * Copies the holder's response type, request code and request body by reference.
         * sourceClass is the holder's runtime class, so a holder subclass records that subclass
         * rather than LinkMicRequestHolder.
         */
        public ConnectRequest(LinkMicRequestHolder holder) {
            this.responseType = holder.responseType;
            this.requestCode = holder.requestCode;
            this.request = holder.request;
            this.sourceClass = holder.getClass();
        }
    }

    // implements LinkMicAction
    public static class PushStreamRequest extends LinkMicRequestBase {

        public boolean enabled;
        /**
         * These Integer keys become the keys of the stream-model map built when the push-stream
         * request is handled.
         */
        public Map<Integer, ViewGroup> viewGroups;
        /**
         * May be null or empty, and null entries are skipped when these are indexed by slotId.
         */
        public List<StreamInfosEntity> streamInfos;
        public StreamInfosEntity streamInfo;
        public LinkMicPushStreamListener listener;

        /**
         * The holder uses different names: isAnchor becomes enabled, pushSlotInfo becomes
         * streamInfo, and pullSlotInfos becomes streamInfos. viewGroups must be non-null because
         * the push-stream handler walks its entries.
         */
        public PushStreamRequest(LinkMicRequestHolder.PushStreamRequest pushStreamRequest) {
            this.enabled = pushStreamRequest.isAnchor;
            this.viewGroups = pushStreamRequest.viewGroupMap;
            this.streamInfo = pushStreamRequest.pushSlotInfo;
            this.streamInfos = pushStreamRequest.pullSlotInfos;
            this.listener = pushStreamRequest.listener;
        }
    }

    // implements LinkMicAction
    public static class StopRequest extends LinkMicRequestBase { }

    // implements LinkMicAction
    public static class ClearRequest extends LinkMicRequestBase { }

    // implements LinkMicAction
    public static class TypedRequest extends LinkMicRequestBase {

        public String label;
        public Type responseType;
        public Class targetClass;

        /**
         * Stores the arguments as given; null values are not rejected here.
         */
        public TypedRequest(String label, Class targetClass, Type responseType) {
            this.label = label;
            this.responseType = responseType;
            this.targetClass = targetClass;
        }
    }

    // implements LinkMicAction
    public static class QueryRequest extends LinkMicRequestBase {
        /**
         * Has no constructor, so callers set the key after creating the request.
         */
        public String key;
    }

    // implements LinkMicAction
    public static class ReleaseRequest extends LinkMicRequestBase { }
}

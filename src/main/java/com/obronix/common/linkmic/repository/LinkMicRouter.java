/*
 * Routes link-mic processor calls between two delegates: push-stream handling goes to primary and
 * every other method goes to secondary. Each method returns the delegate's observable untouched,
 * so its errors and threading come straight from the chosen processor.
 */
package com.obronix.common.linkmic.repository;

import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.linkmic.router.spi.LinkMicProcessor;

import java.lang.reflect.Type;

import rx.Observable;

/**
 * desc: push 流请求交给 primary 处理，其余请求交给 secondary 处理
 */
public class LinkMicRouter implements LinkMicProcessor {

    LinkMicProcessor primary;
    LinkMicProcessor secondary;

    /**
     * Both delegates are stored without checks, so a null one fails only when a method routed to
     * it is called.
     */
    public LinkMicRouter(LinkMicProcessor primary, LinkMicProcessor secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public Observable<LinkMicResultBase.TypedResult.TypedRequestResult> fetchTypedRequest(NWLinkMicRequest request, Type type, int requestCode) {
        // Secondary handles every call except push streaming, starting with this network fetch.
        return secondary.fetchTypedRequest(request, type, requestCode);
    }

    @Override
    public Observable<LinkMicResultBase.StopResult.StopSuccessResult> handleTyped(LinkMicRequestBase.TypedRequest action) {
        return secondary.handleTyped(action);
    }

    @Override
    public Observable<LinkMicResultBase.ConnectResult.ConnectSuccessResult> handleQuery(LinkMicRequestBase.QueryRequest action) {
        return secondary.handleQuery(action);
    }

    @Override
    public Observable<LinkMicResultBase.QueryResult.QueryDataResult> handlePushStream(LinkMicRequestBase.PushStreamRequest request) {
        // The only call routed to primary; the request passes through unchanged.
        return primary.handlePushStream(request);
    }

    @Override
    public Observable<LinkMicResultBase.PushStreamResult> handleStop(LinkMicRequestBase.StopRequest action) {
        return secondary.handleStop(action);
    }

    @Override
    public Observable<LinkMicResultBase.PushStreamResult> handleClear(LinkMicRequestBase.ClearRequest action) {
        return secondary.handleClear(action);
    }

    @Override
    public Observable<LinkMicResultBase.NoDataResult.NoDataResultExt> handleRelease(LinkMicRequestBase.ReleaseRequest action) {
        return secondary.handleRelease(action);
    }
}

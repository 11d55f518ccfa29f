/*
 * Declares the operations a link-mic processor offers, one per request kind, each returning an
 * observable of results. The result type of each method is fixed here: handleTyped yields
 * StopSuccessResult, handleQuery yields ConnectSuccessResult and handlePushStream yields
 * QueryDataResult. handleStop and handleClear both yield the PushStreamResult base.
 */
package com.obronix.common.linkmic.router.spi;

import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;

import java.lang.reflect.Type;

import rx.Observable;

/**
 * desc: 连麦直播 相关 action的处理者
 */
public interface LinkMicProcessor {

    /**
     * @param request           网络请求体
     * @param type              响应类型
     * @param requestCode       请求code
     */
    Observable<LinkMicResultBase.TypedResult.TypedRequestResult> fetchTypedRequest(
            NWLinkMicRequest request, Type type, int requestCode);

    Observable<LinkMicResultBase.StopResult.StopSuccessResult> handleTyped(LinkMicRequestBase.TypedRequest action);

    Observable<LinkMicResultBase.ConnectResult.ConnectSuccessResult> handleQuery(LinkMicRequestBase.QueryRequest action);

    /**
     * @param request           连麦 push 流 action
     */
    Observable<LinkMicResultBase.QueryResult.QueryDataResult> handlePushStream(LinkMicRequestBase.PushStreamRequest request);

    Observable<LinkMicResultBase.PushStreamResult> handleStop(LinkMicRequestBase.StopRequest action);

    Observable<LinkMicResultBase.PushStreamResult> handleClear(LinkMicRequestBase.ClearRequest action);

    Observable<LinkMicResultBase.NoDataResult.NoDataResultExt>  handleRelease(LinkMicRequestBase.ReleaseRequest action);
}

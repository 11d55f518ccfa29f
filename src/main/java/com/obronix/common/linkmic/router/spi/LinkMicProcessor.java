package com.obronix.common.linkmic.router.spi;

import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;

import java.lang.reflect.Type;

import rx.d_2;

/**
 * desc: 连麦直播 相关 action的处理者
 */
public interface LinkMicProcessor {

    /**
     * @param request           网络请求体
     * @param type              响应类型
     * @param requestCode       请求code
     */
    d_2<LinkMicResultBase.TypedResult.TypedRequestResult> fetchTypedRequest(
            NWLinkMicRequest request, Type type, int requestCode);

    /**
     * The declared result is StopSuccessResult. Code matching on result class must expect that
     * type here.
     */
    d_2<LinkMicResultBase.StopResult.StopSuccessResult> handleTyped(LinkMicRequestBase.TypedRequest action);

    d_2<LinkMicResultBase.ConnectResult.ConnectSuccessResult> handleQuery(LinkMicRequestBase.QueryRequest action);

    /**
     * @param request           连麦 push 流 action
     */
    d_2<LinkMicResultBase.QueryResult.QueryDataResult> handlePushStream(LinkMicRequestBase.PushStreamRequest request);

    /**
     * Typed to the PushStreamResult base, so either its error or data subclass may come back.
     */
    d_2<LinkMicResultBase.PushStreamResult> handleStop(LinkMicRequestBase.StopRequest action);

    d_2<LinkMicResultBase.PushStreamResult> handleClear(LinkMicRequestBase.ClearRequest action);

    /**
     * The result carries no data. It only signals that release completed.
     */
    d_2<LinkMicResultBase.NoDataResult.NoDataResultExt>  handleRelease(LinkMicRequestBase.ReleaseRequest action);
}

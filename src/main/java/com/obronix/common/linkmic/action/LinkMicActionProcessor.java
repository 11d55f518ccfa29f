package com.obronix.common.linkmic.action;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.core.LinkMicAction;
import com.obronix.common.linkmic.core.LinkMicActionHandler;
import com.obronix.common.linkmic.core.LinkMicResult;
import com.obronix.common.linkmic.repository.LinkMicRouter;
import com.obronix.common.linkmic.utils.SchedulerProvider;

import rx.d_2;

/**
 * 为每种连麦请求注册对应的处理流,在IO线程发起请求,在主线程返回结果
 */
public class LinkMicActionProcessor extends LinkMicActionHandler<LinkMicAction, LinkMicResult> {

    SchedulerProvider schedulers;
    LinkMicRouter linkMicRepository;

    /**
     * The processor fields are set only after super() returns, so they must not be read during
     * super construction.
     */
    public LinkMicActionProcessor(SchedulerProvider schedulers, LinkMicRouter linkMicRepository) {
        super();

        this.schedulers = schedulers;
        this.linkMicRepository = linkMicRepository;
    }

    /**
     * Handles PushStreamRequest via pushStream; the predicate drops null results.
     */
    private d_2.c_2<LinkMicRequestBase.PushStreamRequest, LinkMicResultBase.QueryResult> connectProcessor = upstream -> upstream.d(queryRequest -> linkMicRepository
            .pushStream(queryRequest)
            .b((value) -> value != null)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    /**
     * Handles ConnectRequest via sendRequest, with no null predicate. The success result, the
     * result tagged by ApplyCallFunc and the error result built from the failure all carry
     * connectRequest.sourceClass, so one receiver can tell which request each answers.
     */
    private d_2.c_2<LinkMicRequestBase.ConnectRequest, LinkMicResultBase.TypedResult> joinProcessor = upstream -> upstream.d(connectRequest -> linkMicRepository
            .sendRequest(connectRequest.request, connectRequest.responseType, connectRequest.requestCode)
            .e(new ApplyCallFunc(connectRequest)).a(LinkMicResultBase.TypedResult.class)
            .f(response -> new LinkMicResultBase.TypedResult.TypedErrorResult(response, connectRequest.sourceClass))
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler())
            .a(new LinkMicResultBase.TypedResult.TypedSuccessResult(connectRequest.sourceClass)));

    /**
     * Handles StopRequest; null results are dropped.
     */
    private d_2.c_2<LinkMicRequestBase.StopRequest, LinkMicResultBase.StopResult> stopProcessor = upstream -> upstream.d(upstream1 -> linkMicRepository
            .stop(upstream1)
            .b((value) -> value != null)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    /**
     * Handles ClearRequest via clear; null results are dropped.
     */
    private d_2.c_2<LinkMicRequestBase.ClearRequest, LinkMicResultBase.StopResult> refuseProcessor = upstream -> upstream.d(clearRequest -> linkMicRepository
            .clear(clearRequest)
            .b((value) -> value != null)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    /**
     * Handles ReleaseRequest via release; null results are dropped.
     */
    private d_2.c_2<LinkMicRequestBase.ReleaseRequest, LinkMicResultBase.NoDataResult> inviteProcessor = upstream -> upstream.d(releaseRequest -> linkMicRepository
            .release(releaseRequest)
            .b((value) -> value != null)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    /**
     * Handles TypedRequest via kick; unlike the others it has no null predicate, so a null result
     * is passed on.
     */
    private d_2.c_2<LinkMicRequestBase.TypedRequest, LinkMicResultBase.KickResult> kickProcessor = upstream -> upstream.d(request -> linkMicRepository
            .kick(request)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    /**
     * Handles QueryRequest via query; null results are dropped.
     */
    private d_2.c_2<LinkMicRequestBase.QueryRequest, LinkMicResultBase.ConnectResult> requestProcessor = upstream -> upstream.d(queryRequest -> linkMicRepository
            .query(queryRequest)
            .b((value) -> value != null)
            .b(schedulers.getIoScheduler())
            .a(schedulers.getMainScheduler()));

    @Override
    protected void registerProcessors(LinkMicActionHandler<LinkMicAction, LinkMicResult>.ProcessorRegistry registry) {
        registry.register(LinkMicRequestBase.PushStreamRequest.class, connectProcessor);
        registry.register(LinkMicRequestBase.ConnectRequest.class, joinProcessor);
        registry.register(LinkMicRequestBase.StopRequest.class, stopProcessor);
        registry.register(LinkMicRequestBase.ClearRequest.class, refuseProcessor);
        registry.register(LinkMicRequestBase.ReleaseRequest.class, inviteProcessor);
        registry.register(LinkMicRequestBase.TypedRequest.class, kickProcessor);
        registry.register(LinkMicRequestBase.QueryRequest.class, requestProcessor);
        // Logs the registry size, seven when all the registrations above succeed.
        IKLog.i("LinkMicManager", "-------------------ActionProcessor-------------------\n---------connections(ConnectionsBuilder) size = " + registry.size(), new Object[0]);
    }
}

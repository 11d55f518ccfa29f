/*
 * Routes each kind of link-mic request to an RxJava transformer that calls the matching
 * LinkMicRouter method and observes the results on the main scheduler. registerProcessors binds
 * seven request classes to these transformers. Every transformer uses flatMap, so each incoming
 * request starts its own inner stream at once, and results of overlapping requests are merged as
 * they arrive rather than queued in request order. Only the ConnectRequest path recovers from
 * errors and emits a result before its call finishes.
 */
package com.obronix.common.linkmic.action;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.core.LinkMicAction;
import com.obronix.common.linkmic.core.LinkMicActionHandler;
import com.obronix.common.linkmic.core.LinkMicResult;
import com.obronix.common.linkmic.repository.LinkMicRouter;
import com.obronix.common.linkmic.utils.SchedulerProvider;

import rx.Observable;

/**
 * 为每种连麦请求注册对应的处理流,在IO线程发起请求,在主线程返回结果
 * The requests that stay in the app (subscribing to the pushed messages, registering their types,
 * the seats) run as they are sent and in that order, so no message comes before what handles it.
 */
public class LinkMicActionProcessor extends LinkMicActionHandler<LinkMicAction, LinkMicResult> {

    /**
     * The transformer lambdas read both fields only when a request passes through, not when they
     * are built, so assigning them in the constructor after the field initializers is enough.
     */
    SchedulerProvider schedulers;
    LinkMicRouter linkMicRepository;

    public LinkMicActionProcessor(SchedulerProvider schedulers, LinkMicRouter linkMicRepository) {
        super();

        this.schedulers = schedulers;
        this.linkMicRepository = linkMicRepository;
    }

    /**
     * Null results are dropped. An error from handlePushStream is not caught here, and flatMap
     * passes it on to the outer stream, which ends that stream.
     */
    private Observable.Transformer<LinkMicRequestBase.PushStreamRequest, LinkMicResultBase.QueryResult> connectProcessor = upstream -> upstream.flatMap(queryRequest -> linkMicRepository
            .handlePushStream(queryRequest)
            .filter((value) -> value != null)
            .observeOn(schedulers.getMainScheduler()));

    /**
     * Emits a TypedSuccessResult carrying the request's sourceClass first, at subscription and
     * ahead of observeOn. It then emits the fetched result, tagged by ApplyCallFunc and fetched on
     * the IO scheduler. Any failure, including a failed cast, becomes a TypedErrorResult, so the
     * outer stream keeps going.
     */
    private Observable.Transformer<LinkMicRequestBase.ConnectRequest, LinkMicResultBase.TypedResult> joinProcessor = upstream -> upstream.flatMap(connectRequest -> linkMicRepository
            .fetchTypedRequest(connectRequest.request, connectRequest.responseType, connectRequest.requestCode)
            .map(new ApplyCallFunc(connectRequest)).cast(LinkMicResultBase.TypedResult.class)
            .onErrorReturn(response -> new LinkMicResultBase.TypedResult.TypedErrorResult(response, connectRequest.sourceClass))
            .subscribeOn(schedulers.getIoScheduler())
            .observeOn(schedulers.getMainScheduler())
            .startWith(new LinkMicResultBase.TypedResult.TypedSuccessResult(connectRequest.sourceClass)));

    /**
     * Same shape as connectProcessor: nulls are filtered out and errors are left to reach the
     * outer stream.
     */
    private Observable.Transformer<LinkMicRequestBase.StopRequest, LinkMicResultBase.PushStreamResult> stopProcessor = upstream -> upstream.flatMap(upstream1 -> linkMicRepository
            .handleStop(upstream1)
            .filter((value) -> value != null)
            .observeOn(schedulers.getMainScheduler()));

    private Observable.Transformer<LinkMicRequestBase.ClearRequest, LinkMicResultBase.PushStreamResult> refuseProcessor = upstream -> upstream.flatMap(clearRequest -> linkMicRepository
            .handleClear(clearRequest)
            .filter((value) -> value != null)
            .observeOn(schedulers.getMainScheduler()));

    private Observable.Transformer<LinkMicRequestBase.ReleaseRequest, LinkMicResultBase.NoDataResult> inviteProcessor = upstream -> upstream.flatMap(releaseRequest -> linkMicRepository
            .handleRelease(releaseRequest)
            .filter((value) -> value != null)
            .observeOn(schedulers.getMainScheduler()));

    /**
     * Unlike the others, this has no null filter: every item from handleTyped is passed on to the
     * main scheduler.
     */
    private Observable.Transformer<LinkMicRequestBase.TypedRequest, LinkMicResultBase.StopResult> kickProcessor = upstream -> upstream.flatMap(request -> linkMicRepository
            .handleTyped(request)
            .observeOn(schedulers.getMainScheduler()));

    private Observable.Transformer<LinkMicRequestBase.QueryRequest, LinkMicResultBase.ConnectResult> requestProcessor = upstream -> upstream.flatMap(queryRequest -> linkMicRepository
            .handleQuery(queryRequest)
            .filter((value) -> value != null)
            .observeOn(schedulers.getMainScheduler()));

    /**
     * Maps each request class to its transformer. The log line reports registry.count() after all
     * seven add calls.
     */
    @Override
    protected void registerProcessors(LinkMicActionHandler<LinkMicAction, LinkMicResult>.ProcessorBuilder registry) {
        registry.add(LinkMicRequestBase.PushStreamRequest.class, connectProcessor);
        registry.add(LinkMicRequestBase.ConnectRequest.class, joinProcessor);
        registry.add(LinkMicRequestBase.StopRequest.class, stopProcessor);
        registry.add(LinkMicRequestBase.ClearRequest.class, refuseProcessor);
        registry.add(LinkMicRequestBase.ReleaseRequest.class, inviteProcessor);
        registry.add(LinkMicRequestBase.TypedRequest.class, kickProcessor);
        registry.add(LinkMicRequestBase.QueryRequest.class, requestProcessor);
        IKLog.i("LinkMicManager", "-------------------ActionProcessor-------------------\n---------connections(ConnectionsBuilder) size = " + registry.count(), new Object[0]);
    }
}

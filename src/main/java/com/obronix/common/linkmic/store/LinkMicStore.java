/*
 * Builds the pipeline that turns request holders into LinkMicManager states. connect pushes
 * holders into a PublishSubject. From there each holder gets its live id resolved, is interpreted
 * into an action, and is dropped if the action is null. Remaining actions run through the action
 * processor and are folded by the reducer into successive manager states. Each state is reported
 * to the service's onStateChanged, and share() lets all subscribers of getStates use one upstream
 * subscription.
 */
package com.obronix.common.linkmic.store;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.LinkMicCallback;
import com.obronix.common.linkmic.LinkMicService;
import com.obronix.common.linkmic.action.LinkMicActionProcessor;
import com.obronix.common.linkmic.core.LinkMicAction;
import com.obronix.common.linkmic.repository.LinkMicRouter;
import com.obronix.common.linkmic.request.impl.LinkMicRepositoryImpl;
import com.obronix.common.linkmic.router.impl.LinkMicProcessorImpl;
import com.obronix.common.linkmic.manager.LinkMicManager;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.utils.SchedulerProvider;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class LinkMicStore {
    /**
     * A PublishSubject keeps no history, so holders emitted while nothing subscribes to the states
     * are lost.
     */
    private PublishSubject<LinkMicRequestHolder> actions = PublishSubject.create();
    LinkMicActionProcessor processor;
    LinkMicReducer reducer;
    IntentInterpreter interpreter;
    private Observable<LinkMicManager> states;
    private CompositeSubscription subscriptions;

    /**
     * processor, reducer and interpreter must be assigned before createStateStream, which reads
     * all three while building the chain. Calling it earlier would dereference null fields.
     */
    public LinkMicStore( SchedulerProvider schedulerProvider,  LinkMicService linkMicService,  LinkMicCallback linkMicManager) {
        LinkMicRouter router = new LinkMicRouter(new LinkMicProcessorImpl(), new LinkMicRepositoryImpl());
        this.processor = new LinkMicActionProcessor(schedulerProvider, router);
        IKLog.d("LinkMicManager", "init ActionProcessor", new Object[0]);
        this.reducer = new LinkMicReducer(schedulerProvider, linkMicManager);
        IKLog.d("LinkMicManager", "init LinkMicReducer", new Object[0]);
        this.interpreter = new IntentInterpreter(linkMicService);
        IKLog.d("LinkMicManager", "init IntentInterpreter", new Object[0]);
        this.states = createStateStream(linkMicService);
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Only items are forwarded, so the source's completion does not complete the subject and
     * several sources can be connected in turn. The subscription is kept in the composite.
     */
    public void connect( Observable<LinkMicRequestHolder> source) {
        this.subscriptions.add(source.subscribe(actions::onNext));
    }

    private Observable<LinkMicManager> createStateStream( final LinkMicService manager) {
        IntentInterpreter intentInterpreter = this.interpreter;
        Observable<LinkMicRequestHolder> requests = this.actions.map(new LiveIdFunc(intentInterpreter));
        Observable<LinkMicAction> source = requests.map(intentInterpreter::interpret);
        return source.map(new IntentResultFunc(intentInterpreter))
            .filter(new Func1<LinkMicAction, Boolean>() {
                @Override
                public Boolean call(LinkMicAction action) {
                    // Drops holders that had no mapping or only triggered a side effect in the
                    // interpreter.
                    return Boolean.valueOf(action != null);
                }
            })
            .compose(this.processor.processor)
            .scan(LinkMicManager.create(), this.reducer.reducer())
            .doOnNext(new Action1<LinkMicManager>() {
                @Override
                public void call(LinkMicManager linkMicManager) {
                    // Called once for every reduced state, in scan order.
                    manager.onStateChanged(linkMicManager);
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable th) {
                    // Only logs; the error still terminates the shared state stream.
                    IKLog.d("LinkMicManager", "LinkMicStore compose error " + th, new Object[0]);
                }
            }).share();
    }

    /**
     * Nothing flows through the pipeline until this Observable is subscribed.
     */
    public Observable<LinkMicManager> getStates() {
        return this.states;
    }
}

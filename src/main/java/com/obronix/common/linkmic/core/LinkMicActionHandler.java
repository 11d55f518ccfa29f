/*
 * Turns a stream of actions into a stream of results by splitting it per action class and merging
 * what each registered processor emits. Subclasses register one transformer per class in
 * registerProcessors. An action whose class has no transformer ends the merged stream with an
 * IllegalArgumentException.
 */
package com.obronix.common.linkmic.core;

import com.quavatro.ingkee.logger.IKLog;

import java.util.HashMap;

import rx.Observable;

/**
 * desc: 连麦直播 action 执行器 handler 的封装
 */
public abstract class LinkMicActionHandler<A extends LinkMicAction, R extends LinkMicResult> {

    public Observable.Transformer<A, R> processor;

    public LinkMicActionHandler() {
        // This only captures a lambda. registerProcessors runs later, once per subscription, so
        // fields set in a subclass constructor are ready by then.
        this.processor = createProcessor();
    }

    private Observable.Transformer<A, R> createProcessor() {
        // publish shares one upstream subscription among all per-class branches and the unhandled
        // filter; without it each branch would subscribe to the upstream separately.
        return upstream -> upstream.publish(actions -> {

            final ProcessorBuilder processorBuilder = new ProcessorBuilder(actions);
            // 注册消息处理逻辑
            registerProcessors(processorBuilder);

            return Observable
                    .merge(processorBuilder.build2())
                    .mergeWith(
                            actions.filter(processorBuilder::isUnhandled)// 过滤 true 表示没有处理 逻辑
                                    .flatMap(action -> Observable.error(new IllegalArgumentException("没有匹配上指令 Action type: " + String.valueOf(action))))
                    );
        });
    }

    // 注册消息处理逻辑
    protected abstract void registerProcessors(LinkMicActionHandler<A, R>.ProcessorBuilder processorBuilder);

    public class ProcessorBuilder {

        Observable<A> source;
        HashMap<Class, Observable> processors;

        public ProcessorBuilder(Observable<A> source) {
            this.source = source;
            this.processors = new HashMap<>();
        }

        public ProcessorBuilder add(Class cls, Observable.Transformer processor) {
            // ofType also passes subclasses of cls, but isUnhandled looks up the exact class.
            // Registering a parent class therefore makes its subclass actions both processed and
            // reported as unmatched. Registering the same class twice replaces the earlier branch.
            Observable processed = source.ofType(cls).compose(processor);
            processors.put(cls, processed);
            IKLog.d("ConnectionsBuilder.add(" + cls + ")");
            return ProcessorBuilder.this;
        }

        public int count() {
            return processors.size();
        }

        Observable[] build2() {
            if (processors.size() < 1) {
                Observable.error(new Exception("action processor method mergeActionProcessor return null~~"));
            }
            IKLog.d("build()");
            return processors.values().toArray(new Observable[processors.size()]);
        }

        protected boolean isUnhandled(A action) {
            Observable matched = processors.get(action.getClass());
            IKLog.d("filterAction(" + action + ")");
            return matched == null;
        }
    }
}

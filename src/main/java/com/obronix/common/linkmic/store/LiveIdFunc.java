/*
 * Adapts IntentInterpreter.fillLiveId into the first map step of LinkMicStore's pipeline. It emits
 * the same holder object after its request has been rewritten in place.
 */
package com.obronix.common.linkmic.store;

import com.obronix.common.linkmic.request.LinkMicRequestHolder;

import rx.functions.Func1;

/* Resolves the live id of each incoming request before it is interpreted. */
public final class LiveIdFunc implements Func1 {
    private final IntentInterpreter interpreter;

    public LiveIdFunc(IntentInterpreter linkMicIntentInterpreter) {
        this.interpreter = linkMicIntentInterpreter;
    }

    @Override
    public final Object call(Object obj) {
        IntentInterpreter linkMicIntentInterpreter = this.interpreter;
        // A raw Func1, so any item that is not a request holder fails this cast.
        LinkMicRequestHolder linkMicRequestHolder = (LinkMicRequestHolder) obj;
        linkMicIntentInterpreter.fillLiveId(linkMicRequestHolder);
        return linkMicRequestHolder;
    }
}

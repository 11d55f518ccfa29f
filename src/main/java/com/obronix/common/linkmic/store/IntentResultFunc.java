/*
 * Adapts IntentInterpreter.passThrough into a map step of LinkMicStore's state pipeline and emits
 * each action exactly as received.
 */
package com.obronix.common.linkmic.store;

import com.obronix.common.linkmic.core.LinkMicAction;

import rx.functions.Func1;

/* Hands each interpreted action to the interpreter and passes it on unchanged. */
public final class IntentResultFunc implements Func1 {
    private final IntentInterpreter interpreter;

    public IntentResultFunc(IntentInterpreter linkMicIntentInterpreter) {
        this.interpreter = linkMicIntentInterpreter;
    }

    @Override
    public final Object call(Object obj) {
        IntentInterpreter linkMicIntentInterpreter = this.interpreter;
        // A raw Func1, so any non-action item fails this cast. Null actions from interpret pass
        // the cast and are dropped by the store's later filter.
        LinkMicAction linkMicAction = (LinkMicAction) obj;
        linkMicIntentInterpreter.passThrough(linkMicAction);
        return linkMicAction;
    }
}

/*
 * Serves as the onErrorReturn fallback in LinkMicReducer.fetchStreams. Whatever the error, it logs
 * a fixed message and emits the PushStreamDataResult captured at construction, so the subscriber
 * still dispatches that result's data.
 */
package com.obronix.common.linkmic.store;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult.PushStreamDataResult;

import rx.functions.Func1;

/* Logs a failed stream info conversion and falls back to the unchanged result. */
public final class ReducerErrorHandler implements Func1 {
    private final PushStreamDataResult state;

    public ReducerErrorHandler(PushStreamDataResult pushStreamDataResult) {
        this.state = pushStreamDataResult;
    }

    @Override
    public final Object call(Object obj) {
        PushStreamDataResult pushStreamDataResult = this.state;
        IKLog.i("LinkMicManager", "-------------------LinkMicReducer.reducer()-------------------\n---------downLinkMessageResult-----------\u6570\u636e\u8f6c\u6362\u5f02\u5e38----------", new Object[0]);
        // Returns the same object that entered the chain, so any stream_infos assigned before the
        // failure are kept.
        return pushStreamDataResult;
    }
}

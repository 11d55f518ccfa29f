/*
 * Sets the target class of a typed request result to the sourceClass of the connect request it
 * answers, as a map step in an RxJava chain.
 */
package com.obronix.common.linkmic.action;

import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;

import rx.functions.Func1;

public final class ApplyCallFunc implements Func1<Object, Object> {
    private final LinkMicRequestBase.ConnectRequest action;

    public ApplyCallFunc(LinkMicRequestBase.ConnectRequest pAction) {
        action = pAction;
    }

    @Override
    public final Object call(Object pResult) {
        final LinkMicRequestBase.ConnectRequest action = this.action;
        // A non-TypedRequestResult input throws ClassCastException here, which the join chain's
        // onErrorReturn turns into a TypedErrorResult.
        LinkMicResultBase.TypedResult.TypedRequestResult result = (LinkMicResultBase.TypedResult.TypedRequestResult) pResult;
        result.setTargetClass(action.sourceClass);
        return result;
    }
}

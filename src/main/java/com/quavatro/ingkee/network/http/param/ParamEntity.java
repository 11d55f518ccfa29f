package com.quavatro.ingkee.network.http.param;

import e.d.a.a.a.b_2;

/**
 * Base of the parameter objects. A builder attached with builder(..) is used for this request
 * instead of a new instance of the builder class named by the URL key annotation.
 */
public class ParamEntity implements IParamEntity {

    private transient b_2 builder;

    public void builder(b_2 builder) {
        this.builder = builder;
    }

    public b_2 getBuilder() {
        return builder;
    }
}

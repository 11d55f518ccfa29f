package com.quavatro.ingkee.network.http.param;

import com.quavatro.ingkee.network.http.URLBuilder;

/**
 * Base of the parameter objects. A builder attached with builder(..) is used for this request
 * instead of a new instance of the builder class named by the URL key annotation.
 */
public class ParamEntity implements IParamEntity {

    private transient URLBuilder builder;

    public void builder(URLBuilder builder) {
        this.builder = builder;
    }

    public URLBuilder getBuilder() {
        return builder;
    }
}

package com.obronix.common.baselibcomponent.interceptor;

/**
 * One step of a repository's pipeline: turns an input into an output.
 */
public abstract class Interceptor<I, O> {

    public abstract O intercept(I input);
}

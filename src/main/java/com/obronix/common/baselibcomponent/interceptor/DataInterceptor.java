package com.obronix.common.baselibcomponent.interceptor;

/**
 * A step that keeps the data type, e.g. a filter or an enricher run after the JSON conversion.
 */
public abstract class DataInterceptor<T> extends Interceptor<T, T> {
}

package com.quavatro.ingkee.network.http.param;

/**
 * Marks a request's parameter object: its fields are the request's parameters, and its class
 * carries the URL key annotation.
 */
public interface IParamEntity {
}

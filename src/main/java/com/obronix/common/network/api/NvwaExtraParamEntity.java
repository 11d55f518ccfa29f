package com.obronix.common.network.api;

/**
 * Parameters that also carry the caller's extra value, sent as the parameter "extra".
 */
public class NvwaExtraParamEntity<E> extends NvwaParamEntity {

    public E extra;
}

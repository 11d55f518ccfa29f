package com.obronix.common.linkmic.utils;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Carries a refused request's code and message down the link-mic streams as an error.
 */
public class LinkMicRuntimeException extends RuntimeException {

    public final NvwaError nvwaError;

    public LinkMicRuntimeException(NvwaError nvwaError) {
        super(nvwaError.errorMessage);
        this.nvwaError = nvwaError;
    }
}

package com.obronix.common.network.api;

/**
 * A finished request's outcome as the live code passes it on: the response's success, entity,
 * code and message, taken when it is wrapped.
 */
public class NvwaHttpResponse<T> {

    private final boolean success;
    private final T resultEntity;
    private final int errorCode;
    private final String errorMessage;

    public NvwaHttpResponse(RspNvwaDefault<T> rsp) {
        this.success = rsp.isSuccess;
        this.resultEntity = rsp.getResultEntity();
        this.errorCode = rsp.getErrorCode();
        this.errorMessage = rsp.getErrorMessage();
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResultEntity() {
        return resultEntity;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

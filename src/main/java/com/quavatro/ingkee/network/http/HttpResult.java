package com.quavatro.ingkee.network.http;

import okhttp3.Headers;

/**
 * One HTTP exchange's outcome: the status code and body of a reply, or, when no reply came, an
 * error message (code 0, empty body).
 */
public class HttpResult {

    private final String body;
    private final Headers headers;
    private int code;
    private String errorMessage;

    public HttpResult(String body, Headers headers) {
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public Headers getHeaders() {
        return headers;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A reply with a 2xx status.
     */
    public boolean isSuccessful() {
        return errorMessage == null && code >= 200 && code < 300;
    }
}

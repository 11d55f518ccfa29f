package com.quavatro.ingkee.network.http;

/**
 * Last step of every exchange before the result is emitted: a reply whose status is not 2xx gets
 * an error message naming the status, so every unsuccessful result carries one.
 */
public class HttpResultProcessor {

    public static HttpResult process(HttpResult result) {
        if (result.getErrorMessage() == null && result.getCode() != 0
                && (result.getCode() < 200 || result.getCode() >= 300)) {
            result.setErrorMessage("HTTP " + result.getCode());
        }
        return result;
    }
}

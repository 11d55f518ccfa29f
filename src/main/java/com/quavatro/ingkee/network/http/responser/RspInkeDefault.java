package com.quavatro.ingkee.network.http.responser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.ingkee.json.BooleanDeserializer;
import com.quavatro.ingkee.network.http.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request's response. The backend answers a JSON object whose "dm_error" is 0 on success
 * (absent counts as 0) and the error code otherwise, with the message in "error_msg"; this
 * wrapper parses the whole object into the result entity (parserBody, which subclasses
 * override). isSuccess is true only for a 2xx reply with dm_error 0 that parsed. Otherwise
 * getErrorCode() is never 0: dm_error, else the HTTP status, else one of the ERROR_* codes below.
 */
public class RspInkeDefault<T> {

    /** No reply came (connection refused, timeout, ...). */
    public static final int ERROR_NETWORK = -1;
    /** The reply was not the JSON this response expects. */
    public static final int ERROR_PARSE = -2;
    /** The request could not be made (no URL for its key, a required parameter missing, ...). */
    public static final int ERROR_REQUEST = -3;

    private static final Gson GSON;

    static {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        GSON = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer)
                .create();
    }

    public boolean isSuccess;

    public String errorMessage;

    protected int errorCode;

    protected T resultEntity;

    protected Gson gson = GSON;

    protected final Class<T> resultClass;

    private String rawResult;

    public RspInkeDefault(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    /**
     * Fills the result entity from the reply; false when the reply does not fit it.
     */
    public boolean parserBody(String jsonRsp, JSONObject jsonBody) {
        if (resultClass == null) {
            return true;
        }
        resultEntity = gson.fromJson(jsonRsp, resultClass);
        return resultEntity != null;
    }

    /**
     * Takes in one exchange's outcome; see the class comment for the resulting state.
     */
    public void parseResult(HttpResult result) {
        isSuccess = false;
        resultEntity = null;
        rawResult = result.getBody();
        if (rawResult == null || rawResult.isEmpty()) {
            if (result.getCode() == 0) {
                onFailure(ERROR_NETWORK, result.getErrorMessage());
            } else {
                onFailure(result.isSuccessful() ? ERROR_PARSE : result.getCode(),
                        result.isSuccessful() ? "empty reply" : result.getErrorMessage());
            }
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(rawResult);
        } catch (JSONException e) {
            onFailure(result.isSuccessful() ? ERROR_PARSE : result.getCode(),
                    result.isSuccessful() ? e.getMessage() : result.getErrorMessage());
            return;
        }
        errorCode = body.optInt("dm_error", 0);
        errorMessage = body.optString("error_msg", "");
        if (!result.isSuccessful()) {
            if (errorCode == 0) {
                errorCode = result.getCode();
            }
            if (errorMessage.isEmpty()) {
                errorMessage = result.getErrorMessage();
            }
            return;
        }
        if (errorCode != 0) {
            return;
        }
        try {
            isSuccess = parserBody(rawResult, body);
        } catch (RuntimeException e) {
            isSuccess = false;
            errorMessage = e.getMessage();
        }
        if (!isSuccess) {
            errorCode = ERROR_PARSE;
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = "reply does not fit " + (resultClass == null ? "the result" : resultClass.getName());
            }
        }
    }

    /**
     * Marks the response failed with the given code (never 0) and message.
     */
    public void onFailure(int code, String message) {
        isSuccess = false;
        resultEntity = null;
        errorCode = code;
        errorMessage = message == null ? "" : message;
    }

    public boolean isSuccess() {
        return isSuccess;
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

    public String getRawResult() {
        return rawResult;
    }
}

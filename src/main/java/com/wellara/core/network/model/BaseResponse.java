package com.wellara.core.network.model;

import com.quavatro.ingkee.json.GsonUtils;

/**
 * Parses an IKNetworkManager reply into an entity of the given class.
 */
public class BaseResponse<T> {

    private final Class<T> resultClass;

    private T resultEntity;

    public BaseResponse(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    /**
     * False when the body is empty or not JSON of the class.
     */
    public boolean parserBody(String body) {
        resultEntity = resultClass == null ? null : GsonUtils.fromJson(body, resultClass);
        return resultEntity != null;
    }

    public T getResultEntity() {
        return resultEntity;
    }
}

package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of IKNetworkManager. Only the payload is serialized into a form body (see
 * RequestBodyConvert.convertForForm), so these settings are transient: a subclass's own fields and
 * reqBody make the form.
 */
public class BaseRequest {

    public transient String reqUrl;

    public transient IKNetworkManager.REQ_TYPE reqType = IKNetworkManager.REQ_TYPE.GET;

    public transient IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.FORM_DATA;

    public transient Map<String, String> headers;

    /** The body's parameters (form fields, JSON members or the text body's JSON). */
    public transient Map<String, Object> reqBody = new HashMap<>();

    /** For BYTE bodies: exactly one byte[] value. */
    public transient Map<String, Object> extInfo = new HashMap<>();

    /** Whether the reply is parsed into the BaseResponse before the callback gets it. */
    public transient boolean needParse;
}

package com.wellara.core.network.http;

import java.util.Map;

/**
 * One file to upload with PUT: where to, which file, its content type and the headers.
 */
public class UploadRequest {

    public String reqUrl;

    public String filePath;

    public String contentType;

    public Map<String, String> headers;
}

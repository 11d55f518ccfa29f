package com.quavatro.ingkee.network.http;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.json.GsonUtils;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The base URL builder: turns a URL key and a parameter object into a request. The URL comes from
 * parseUrlInterceptor(key) plus the atom (common) parameters as its query; the parameters are the
 * object's fields, named by their SerializedName or else their own name (static, transient and
 * synthetic fields are left out); the headers come from getHeaderMap(). The request type says how
 * a POST body is written: REQUEST_TYPE_FORM as a form, REQUEST_TYPE_JSON as one JSON object,
 * REQUEST_TYPE_MULTIPART as a multipart form (subclasses may answer getReqType themselves).
 * Subclasses adapt the steps (see NvwaURLBuilder).
 */
public class URLBuilder {

    public static final byte REQUEST_TYPE_FORM = 0;
    public static final byte REQUEST_TYPE_JSON = 6;
    /** A multipart form: a File parameter goes as a file part. */
    public static final byte REQUEST_TYPE_MULTIPART = 3;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private byte requestType = REQUEST_TYPE_FORM;

    private Map<String, String> atomParamsMap = new LinkedHashMap<>();

    public void setRequestType(byte requestType) {
        this.requestType = requestType;
    }

    public byte getReqType() {
        return requestType;
    }

    /**
     * Keeps a copy, so the map passed in can change afterwards without effect.
     */
    public void setAtomParamsMap(Map<String, String> atomParamsMap) {
        this.atomParamsMap = atomParamsMap == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(atomParamsMap);
    }

    /**
     * The builder's own map: changes to it show in the URLs built afterwards.
     */
    public Map<String, String> getAtomParamsMap() {
        return atomParamsMap;
    }

    /**
     * A new map on each call; the base adds no header.
     */
    public LinkedHashMap<String, String> getHeaderMap() {
        return new LinkedHashMap<>();
    }

    /**
     * Copies every field's value, null included, into paramsMap under the field's name.
     */
    protected void parseParams(Map<String, Field> out_fieldsMap, IParamEntity entity, Map<String, Object> paramsMap) {
        if (out_fieldsMap == null) {
            return;
        }
        for (Map.Entry<String, Field> entry : out_fieldsMap.entrySet()) {
            try {
                paramsMap.put(entry.getKey(), entry.getValue().get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read parameter " + entry.getKey(), e);
            }
        }
    }

    /**
     * The URL of a key; the base takes the key as the URL itself.
     */
    public String parseUrlInterceptor(String url) {
        return url;
    }

    /**
     * The parameters of entity, checked against its ParamAnnotations.Required fields (an
     * IllegalArgumentException names the missing one).
     */
    public Map<String, Object> buildParams(String apiName, IParamEntity entity) {
        Map<String, Field> fields = getFieldsMap(entity.getClass());
        Map<String, Object> params = new LinkedHashMap<>();
        parseParams(fields, entity, params);
        ParamValidator.validateParams(apiName, fields, params);
        return params;
    }

    /**
     * The URL of urlKey with the atom parameters, then queryParams (null for none), in its query;
     * null values are left out. Null when the key has no URL.
     */
    public String buildUrl(String urlKey, Map<String, Object> queryParams) {
        String url = parseUrlInterceptor(urlKey);
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("not an http(s) URL for " + urlKey + ": " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : atomParamsMap.entrySet()) {
            if (entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (queryParams != null) {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), toText(entry.getValue()));
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * The POST body of params as the request type says.
     */
    public RequestBody buildBody(Map<String, Object> params) {
        if (getReqType() == REQUEST_TYPE_JSON) {
            return buildJsonBody(params);
        }
        if (getReqType() == REQUEST_TYPE_MULTIPART) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
                } else if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), toText(entry.getValue()));
                }
            }
            return multipart.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), toText(entry.getValue()));
            }
        }
        return form.build();
    }

    /**
     * params as one JSON object; null values are left out.
     */
    public RequestBody buildJsonBody(Map<String, Object> params) {
        return RequestBody.create(JSON_TYPE, GsonUtils.toJson(params));
    }

    /**
     * The fields that carry parameters, from the class and its superclasses; a subclass's field
     * hides a superclass field of the same name.
     */
    protected Map<String, Field> getFieldsMap(Class<?> cls) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                String name = serializedName == null ? field.getName() : serializedName.value();
                if (!fields.containsKey(name)) {
                    field.setAccessible(true);
                    fields.put(name, field);
                }
            }
        }
        return fields;
    }

    /**
     * Strings, numbers, booleans and characters as their text; anything else (lists, maps,
     * entities) as JSON.
     */
    private static String toText(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return String.valueOf(value);
        }
        return GsonUtils.toJson(value);
    }
}

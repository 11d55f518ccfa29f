/*
 * Sets up the base HTTP URL builder for form requests that carry the shared atom parameters. The
 * overrides are hooks of that base builder: they add the app-key header to each header map, copy
 * the non-null values of a parameter entity's reflected fields into the request parameters, and
 * pass every URL through the service-info service from the core framework. The constructor sets
 * the request type and the atom map before any of these hooks build headers or parameters.
 */
package com.obronix.common.network.api;

import android.util.Log;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends com.quavatro.ingkee.network.http.URLBuilder {

    public NvwaURLBuilder() {
        setRequestType(REQUEST_TYPE_FORM);
        setAtomParamsMap(com.quavatro.ingkee.atom.AtomManager.getInstance().getAtomModel().getAtomMap());
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        // The base header map is extended in place, and the app key is read again on each call, so
        // a stored key that changes shows up on the next request.
        LinkedHashMap<String, String> headerMap = super.getHeaderMap();
        headerMap.put("uberctx-_namespace_appkey_", ServiceInfoStorage.getAppKey());
        return headerMap;
    }

    @Override
    protected void parseParams(Map<String, Field> out_fieldsMap, IParamEntity entity, Map<String, Object> paramsMap) {
        // A null field map leaves paramsMap untouched and logs nothing.
        if (out_fieldsMap != null) {
            try {
                for (Map.Entry<String, Field> stringFieldEntry : out_fieldsMap.entrySet()) {
                    Field f = stringFieldEntry.getValue();
                    // 获取字段中包含的值
                    Object valueObj = f.get(entity);// 得到此属性的值
                    // Fields holding null are skipped rather than sent as empty parameters, so
                    // setting a field to null drops it from the request.
                    if (valueObj != null) {
                        paramsMap.put(stringFieldEntry.getKey(),valueObj);
                        Log.d("IKNetwork", "parse: entityMap.put" + stringFieldEntry.getKey() + "/value:" + valueObj);

                    }

                }

            } catch (IllegalAccessException e) {
                // One inaccessible field ends the loop: entries already put stay in paramsMap, and
                // the remaining fields are not read.
                e.printStackTrace();
            }
            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }

    }


    @Override
    public String parseUrlInterceptor(String url) {
        // The service is looked up at call time, and whatever URL it returns is used unchanged.
        return com.wellara.core.framework.CoreFramework.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}

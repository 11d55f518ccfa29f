/*
 * Static helpers that write JSON from a response into a JsonUserModel's json string. setData
 * replaces the string with the response's "data" object. mergeData swaps in only the profile,
 * audit and bind_info keys. setProfile replaces just profile. A model of any other type is left
 * untouched, and parse errors are printed rather than thrown.
 */
package com.obronix.common.user.impl;

import com.obronix.common.user.api.NvwaUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModelJsonHelper {
    public static <T extends NvwaUserModel<?>> void setData(T model, String response) {
        if (model instanceof JsonUserModel) {
            try {
                // The response must be a JSON object; a missing or non-object "data" leaves json
                // as it was. For example, {"data":{"uid":1}} sets json to {"uid":1}.
                JSONObject tmpObj = new JSONObject(response);
                JSONObject dataObj = tmpObj.optJSONObject("data");
                if (dataObj != null) {
                    ((JsonUserModel) model).json = dataObj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void mergeData(T model, String response) {
        if (model instanceof JsonUserModel) {

            // A null json becomes "{}" before the try block, so it stays "{}" even when the
            // response then fails to parse.
            if (((JsonUserModel) model).json == null) {
                ((JsonUserModel) model).json = "{}";
            }

            try {
                // user json data
                JSONObject userJsonObj = new JSONObject(((JsonUserModel) model).json);
                JSONObject tmpObj = new JSONObject(response);
                JSONObject tmpDataObj = tmpObj.optJSONObject("data");
                // Only these three keys are copied, and every other existing key survives. For
                // example, json {"profile":{"a":1},"x":2} merged with {"data":{"profile":{"b":3}}}
                // gives x still 2 and profile {"b":3}; the profile object is replaced whole, not
                // merged.
                if (tmpDataObj != null) {
                    // profile字段，直接替换
                    JSONObject tmpProfileObj = tmpDataObj.optJSONObject("profile");
                    if (tmpProfileObj != null) {
                        userJsonObj.remove("profile");
                        userJsonObj.put("profile", tmpProfileObj);
                    }

                    // audit字段，直接替换
                    JSONObject tmpAuditObj = tmpDataObj.optJSONObject("audit");
                    if (tmpAuditObj != null) {
                        userJsonObj.remove("audit");
                        userJsonObj.put("audit", tmpAuditObj);
                    }

                    // bind_info字段，直接替换
                    JSONArray tmpBindInfoObj = tmpDataObj.optJSONArray("bind_info");
                    // bind_info is read with optJSONArray, so an object under that key is skipped
                    // and the old value kept.
                    if (tmpBindInfoObj != null) {
                        userJsonObj.remove("bind_info");
                        userJsonObj.put("bind_info", tmpBindInfoObj);
                    }
                }
                ((JsonUserModel) model).json = userJsonObj.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T extends NvwaUserModel<?>> void setProfile(T model, String profile) {
        if (model instanceof JsonUserModel) {
            try {
                // user json data
                JSONObject userJsonObj = ((JsonUserModel) model).json == null
                        ? new JSONObject() : new JSONObject(((JsonUserModel) model).json);
                // The profile string must parse to an object; otherwise the exception skips the
                // assignment and json keeps its previous value.
                JSONObject profileObj = new JSONObject(profile);

                // profile字段，直接替换
                userJsonObj.remove("profile");
                userJsonObj.put("profile", profileObj);

                ((JsonUserModel) model).json = userJsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

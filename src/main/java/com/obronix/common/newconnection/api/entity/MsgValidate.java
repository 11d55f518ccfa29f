/*
 * Checks whether a pushed JSON message belongs to the current live room. Its "liveid" must equal
 * the current id or the placeholder "0", and "0" is also used when the key is absent, so a message
 * without a liveid passes.
 */
package com.obronix.common.newconnection.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用于检测推送信息是否在当前直播间
 */
public class MsgValidate {

    /**
     * liveid 占位
     */
    private static final String LIVE_ID_FULL_STATION_RADIO = "0";

    private MsgValidate() {
    }

    public static String getLiveId(JSONObject jsonObject) {
        return jsonObject.optString("liveid", LIVE_ID_FULL_STATION_RADIO);
    }

    public static boolean isLiveIdValid(JSONObject jsonObject, String currentLiveId) {
        if (jsonObject == null) {
            return false;
        }

        String ld = getLiveId(jsonObject);
        return TextUtils.equals(ld, currentLiveId) || TextUtils.equals(ld, LIVE_ID_FULL_STATION_RADIO);
    }

}

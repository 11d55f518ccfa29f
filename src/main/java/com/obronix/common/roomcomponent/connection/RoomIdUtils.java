/*
 * Decides whether a JSON response belongs to a given live room by reading its "liveid" field.
 */
package com.obronix.common.roomcomponent.connection;

import android.text.TextUtils;

import org.json.JSONObject;

public class RoomIdUtils {

	public static boolean isRoomMatch(JSONObject respObj, String liveID) {
		if (respObj == null) {
			return false;
		}
		String remoteLiveID = getLiveId(respObj);

		// An id of "0", which is also what a missing "liveid" gives, matches every room.
		return TextUtils.equals(remoteLiveID, liveID) ||
				TextUtils.equals(remoteLiveID, "0");
	}

	public static String getLiveId(JSONObject respObj) {
		return respObj.optString("liveid", "0");
	}
}

/*
 * Defines the long-connection result codes, and checks whether a response's "b" object carries the
 * internal-error code under "err".
 */
package com.obronix.common.roomcomponent.api.util;

import org.json.JSONObject;

import java.util.Optional;
import java.util.function.Function;

/**
 * 长连接错误码
 */

public class ConnErrorCode {
	public static final int SYS_INTERNAL_ERROR = -1; //服务器内部错误

	public static final int SUCCESSFUL = 0;

	/**
	 * Returns false when "b" is absent. A missing "err" reads as 0 through optInt, which also
	 * gives false.
	 */
	public static Boolean isServerInternalError(JSONObject object) {
		return Optional.ofNullable(object.optJSONObject("b"))
				.map(new Function<JSONObject, Integer>() {
					@Override
					public Integer apply(JSONObject object) {
						return object.optInt("err");
					}
				})
				.map(new Function<Integer, Boolean>() {
					@Override
					public Boolean apply(Integer integer) {
						return integer == SYS_INTERNAL_ERROR;
					}
				}).orElse(false);
	}

}

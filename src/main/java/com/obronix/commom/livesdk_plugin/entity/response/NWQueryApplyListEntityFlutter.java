package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListEntity;

/**
 * A page of applications as Dart receives it.
 */
public class NWQueryApplyListEntityFlutter extends NWQueryApplyListEntity<Object, JsonElement> {
}

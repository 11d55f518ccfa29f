package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;

/**
 * The started live as Dart receives it.
 */
public class StartLiveResultEntityForFlutter extends StartLiveResultEntity<Object> {
}

package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.livesdkcomponent.entity.CloseLiveEntity;

/**
 * The stopped live as Dart receives it.
 */
public class NWCloseLiveEntityForFlutter extends CloseLiveEntity<Object> {
}

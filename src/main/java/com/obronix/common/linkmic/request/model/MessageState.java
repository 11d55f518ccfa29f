package com.obronix.common.linkmic.request.model;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A mutable record per label, shared by the message handler and the results it emits. It holds the
 * current type and class, the last parsed entity, the slot map, and a class-to-type table used to
 * switch types per push.
 */
public class MessageState {
	
	public String msgType;
	public HashMap<Integer, StreamInfosEntity> streamInfos;
	
	public Type dataType = null;
	public Class entityClass = null;
	public BaseDataEntity entity = null;
	
	
	public HashMap<Class, Type> typeByClass = new HashMap<>();
	
	public void clear() {
		msgType = null;
        dataType = null;
        entityClass = null;
        entity = null;
		if(streamInfos != null) {
			streamInfos.clear();
			streamInfos = null;
		}
		if(typeByClass != null) {
			typeByClass.clear();
			typeByClass =  null;
		}
		
	}
}

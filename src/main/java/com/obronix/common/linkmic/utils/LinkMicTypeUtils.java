/*
 * Searches the interfaces a class directly implements for the parameterized one whose raw type
 * equals a given interface, and returns its first type argument in gson's canonical form. For
 * example, for a class implementing Foo<Bar>, passing Foo.class yields Bar's type. When no
 * directly implemented interface matches, the result is null.
 */
package com.obronix.common.linkmic.utils;

import com.google.gson.internal.$Gson$Types;
import com.quavatro.ingkee.logger.IKLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class LinkMicTypeUtils {

	public static <T> Type resolveParameterizedType(Class<T> thisClass, Class type) {

		Type reqTypeInfo = null;
		IKLog.i("LinkMicManager", "-------------------LinkMicUtils.parameterizedType-------------------",new Object[0]);
		try {

			Type[] types = thisClass.getGenericInterfaces();

			if (types == null || types.length == 0) {
				IKLog.i("LinkMicManager", "---------该类没有实现接口",new Object[0]);
				return reqTypeInfo;
			}
			for (int i = 0, length = types.length; i < length; i++) {
				Type type1 = types[i];

				IKLog.i("LinkMicManager", "---------循环解析泛型 index=" + i + " type=" + type1,new Object[0]);

				if (!(type1 instanceof ParameterizedType)) {
					IKLog.i("LinkMicManager", "---------不是参数化类型,跳过",new Object[0]);
					continue;
				}

				// The raw type is compared by identity, so only the exact interface matches, not a
				// sub-interface.
				if (((ParameterizedType) type1).getRawType() != type) {
					IKLog.i("LinkMicManager", "---------不是指定类型,跳过",new Object[0]);
					continue;
				}

				reqTypeInfo = type1 ;

				break;
			}

			if (reqTypeInfo == null) {
				IKLog.i("LinkMicManager", "---------解析失败",new Object[0]);
				return reqTypeInfo;
			}

			IKLog.i("LinkMicManager","---------解析成功 type = " + reqTypeInfo,new Object[0]);

			Type t = ((ParameterizedType) reqTypeInfo).getActualTypeArguments()[0];
			Type newtype = $Gson$Types.canonicalize(t);

			return newtype;
		}catch (Exception e){
			IKLog.e("LinkMicManager", "---------解析失败 Exception =" + e,new Object[0]);
			return reqTypeInfo;
		}
	}

}

package cn.jalnotia.common.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments that a subclass gives its generic superclass, e.g. T of an anonymous
 * EasyHttpCall<N, T>.
 */
public class Types {

	public static Type getSuperclassTypeParameter(Class<?> cls, int index) {
		Type superclass = cls.getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			throw new RuntimeException("Missing type parameter.");
		}
		return ((ParameterizedType) superclass).getActualTypeArguments()[index];
	}
}

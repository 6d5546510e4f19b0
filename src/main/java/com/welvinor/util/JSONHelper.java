package com.welvinor.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把对象转成 JSON 字符串：列表/数组为 JSON 数组，实体类按字段名（含父类字段）输出，空字段输出为 null
 */
public class JSONHelper {

	public static String toJSON(Object obj) {
		try {
			Object value = toValue(obj);
			// A bare string is quoted so the result is valid JSON text. Null input gives "null".
			return value instanceof String ? JSONObject.quote((String) value) : value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object toValue(Object obj) throws JSONException, IllegalAccessException {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj;
		}
		if (obj instanceof Character || obj instanceof Enum) {
			return obj.toString();
		}
		if (obj instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object o : (Collection<?>) obj) {
				array.put(toValue(o));
			}
			return array;
		}
		if (obj.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(obj); i++) {
				array.put(toValue(Array.get(obj, i)));
			}
			return array;
		}
		if (obj instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				json.put(String.valueOf(e.getKey()), toValue(e.getValue()));
			}
			return json;
		}
		String name = obj.getClass().getName();
		// java.* and android.* objects, such as Date or Bitmap, become their toString text instead
		// of being walked field by field.
		if (name.startsWith("java.") || name.startsWith("android.")) {
			return obj.toString();
		}
		JSONObject json = new JSONObject();
		// Walks up to Object, so subclass fields are written before superclass fields.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| json.has(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				json.put(f.getName(), toValue(f.get(obj)));
			}
		}
		return json;
	}
}

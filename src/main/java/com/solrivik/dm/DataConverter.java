/*
 * Reflection-based JSON binder: fromJSON creates the model, walks its class and each superclass
 * below Object, and for every instance field with a non-null member of the same name calls
 * convert. convert recurses into lists, maps and nested objects and coerces scalar values.
 * Conversion errors are not caught and reach the caller.
 */
package com.solrivik.dm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills a model's fields (inherited ones included) from the JSON members of the same name. A
 * missing or null member leaves the field at its Java default.
 */
public class DataConverter {

    private DataConverter() {}

    public static <T> T fromJSON(JSONObject json, Class<T> clazz) throws Exception {
        // Needs an accessible no-argument constructor; otherwise newInstance throws.
        T model = clazz.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                // Static and synthetic fields are left alone.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || !json.has(name) || json.isNull(name)) {
                    continue;
                }
                // Needed for private fields, which getDeclaredFields also returns.
                field.setAccessible(true);
                field.set(model, convert(json.get(name), field.getGenericType()));
            }
        }
        return model;
    }

    private static Object convert(Object value, Type type) throws Exception {
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                // A List field expects a JSON array; each element is converted to the list's
                // element type, and JSON nulls are kept as null entries.
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.isNull(i) ? null : convert(array.get(i), args[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                JSONObject object = (JSONObject) value;
                // A LinkedHashMap keeps the keys in the order the JSONObject iterator gives them;
                // values are converted to the map's second type argument.
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.isNull(key) ? null : convert(object.get(key), args[1]));
                }
                return map;
            }
            // Any other generic type is handled by its raw class below.
            type = raw;
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz == String.class) {
            return value.toString();
        }
        if (clazz == int.class || clazz == Integer.class) {
            // Numbers truncate toward zero, so 3.9 gives 3; text goes through Double, so " 42 "
            // gives 42 and "3.7" gives 3.
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString().trim());
        }
        if (clazz == long.class || clazz == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString().trim());
        }
        if (clazz == double.class || clazz == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            // Text gives true only for "true" in any letter case; "1" or "yes" give false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
        }
        // A nested object becomes a model of the field's class through a recursive fromJSON.
        if (value instanceof JSONObject) {
            return fromJSON((JSONObject) value, clazz);
        }
        // Anything else, such as a JSONArray for a non-generic field, is set just as it came from
        // the JSON.
        return value;
    }
}

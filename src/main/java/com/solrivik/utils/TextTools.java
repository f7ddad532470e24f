package com.solrivik.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextTools {

    private TextTools() {}

    /**
     * Not null and not blank.
     */
    public static boolean isNotNull(String text) {
        // Whitespace-only text counts as empty, because trim removes chars up to U+0020.
        return text != null && text.trim().length() > 0;
    }

    public static boolean notNull(String text) {
        return isNotNull(text);
    }

    /**
     * A JSON object's members as text (arrays and objects as their JSON); empty when the text is
     * not a JSON object.
     */
    public static Map<String, String> parserToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (!isNotNull(json)) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null keeps its key with a null value. Numbers come back as JSONObject
                // prints them.
                map.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (JSONException e) {
            // Any parse failure returns an empty map, never a partial one.
            map.clear();
        }
        return map;
    }
}

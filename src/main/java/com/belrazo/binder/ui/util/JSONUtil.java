/*
 * Turns JSON object text into nested HashMaps, where each array becomes a list of maps and any
 * other value is stored as org.json returns it. Errors are swallowed, so callers get null or a
 * partial result instead of an exception.
 */
package com.belrazo.binder.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONUtil {
    private static Logger logger = LoggerFactory.getLogger(JSONUtil.class);

    private JSONUtil() {
    }

    /**
     * Null input, malformed text or a top-level array (the cast fails) all return null; the full
     * input is logged at debug level.
     */
    public static Map<String, Object> parse(String json) {
        Map<String, Object> map = null;
        if (json != null) {
            logger.debug("parse STR=" + json);
            try {
                JSONTokener jsonParser = new JSONTokener(json);
                JSONObject nextObj = (JSONObject) jsonParser.nextValue();
                map = toMap(nextObj);
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Each element is cast to JSONObject, so the first element that is not an object ends the
     * loop: [{"a":1}, 5] gives a list with one map.
     */
    private static List<Object> toList(JSONArray arr) {
        List<Object> list = new ArrayList<Object>();
        try {

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                list.add(toMap(obj));
            }
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * JSONObject.NULL values are stored as they are, key order is not kept, and an exception stops
     * the loop and returns the entries converted so far.
     */
    private static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keys = jsonObject.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object subObj = jsonObject.get(key);
                if (subObj instanceof JSONArray) {
                    map.put(key, toList((JSONArray) subObj));
                } else {
                    map.put(key, subObj);
                }
            }
        } catch (Exception e) {
        }
        return map;
    }
}

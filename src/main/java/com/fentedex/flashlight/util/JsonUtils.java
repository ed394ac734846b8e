package com.fentedex.flashlight.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value from a JSONObject, giving the default when the key is missing or its value has
 * the wrong type, so one bad field does not stop a caller that reads many.
 */
public final class JsonUtils {

    public static int getInt(JSONObject json, String key, int defaultValue) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * The server sends flags as the numbers 0 and 1: a number is true only when it is 1. A JSON
     * boolean, or the text "true"/"false", is read as it is.
     */
    public static boolean getLionBoolean(JSONObject json, String key, boolean defaultValue) {
        try {
            Object value = json.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue() == 1;
            }
            return json.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}

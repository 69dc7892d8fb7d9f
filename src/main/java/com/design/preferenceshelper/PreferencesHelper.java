/*
 * Reads and writes single values in one private SharedPreferences file, and falls back to a
 * caller-supplied map of defaults when a key has no stored value.
 */
package com.design.preferenceshelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps values in SharedPreferences. A key that holds nothing yet gives its default value.
 */
public class PreferencesHelper {
    private SharedPreferences preferences;
    private Map<String, Object> defaultValues;

    public PreferencesHelper(Context context, String name, Map<String, Object> defaultValues) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.defaultValues = defaultValues;
    }

    public Object getValue(String key) {
        // getAll has no entry for a key that was never written, so the default map is used; a key
        // in neither map gives null.
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValues.get(key);
    }

    public void setValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Boolean, Integer, Long and Float keep their type; any other value, null included, is
        // stored as its String.valueOf text, so null becomes "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk later, so a getValue right
        // after already sees the new value.
        editor.apply();
    }
}

/*
 * Wraps one named private SharedPreferences file with typed overloads of putValue and getValue,
 * plus remove, clear, contains and getAll. Each call fetches the preferences through the stored
 * context by name, and every write commits with apply().
 */
package com.valdavel.audio.editing.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {
    /**
     * Name of the preferences file; instances built with the same name share the same data.
     */
    private final String mName;
    private final Context mContext;

    public SharedPreferencesUtils(Context context, String name) {
        super();
        mContext = context;
        mName = name;
    }

    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        // apply() updates the in-memory copy at once and writes to disk in the background.
        editor.putString(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(key, defValue);
    }

    public void putValue(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value).apply();
    }

    /**
     * Java overload resolution picks the getter from the default's type, so getValue(key, 0) reads
     * an int while getValue(key, 0L) reads a long. Reading a key stored under a different type
     * throws ClassCastException.
     */
    public int getValue(String key, int defValue) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(key, defValue);
    }

    public void putValue(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value).apply();
    }

    public boolean getValue(String key, boolean defValue) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(key, defValue);
    }

    public void putValue(String key, float value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value).apply();
    }

    public float getValue(String key, float defValue) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getFloat(key, defValue);
    }

    public long getValue(String key, long defValue) {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getLong(key, defValue);
    }

    public void putValue(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        // A long must be passed as a long, for example 5L; a plain 5 resolves to the int overload.
        editor.putLong(key, value);
        editor.apply();
    }

    public void putValue(String key, Set<String> value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public Set<String> getValue(String key, Set<String> defValue) {
        SharedPreferences preferences = getSharedPreferences();
        // Returns defValue when the key is absent.
        return preferences.getStringSet(key, defValue);
    }

    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    public void clear() {
        getEditor().clear().apply();
    }

    public boolean contains(String key) {
        SharedPreferences sp = getSharedPreferences();
        return sp.contains(key);
    }

    public Map<String, ?> getAll() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getAll();
    }

    /**
     * Always opened in MODE_PRIVATE.
     */
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}

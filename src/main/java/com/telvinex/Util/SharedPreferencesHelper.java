/*
 * Wraps a PrefsHelper created with the name xyjkeydata behind a static instance. init must run
 * before getInstance, which otherwise returns null. saveData and getData pass keys, values and
 * defaults straight through.
 */
package com.telvinex.Util;

import android.content.Context;

import common.app.util.PrefsHelper;

/**
 * 轻量存储（SetXyjKey/getXyjKey），按值的类型存取
 */
public class SharedPreferencesHelper {
    private static SharedPreferencesHelper instance;
    private final PrefsHelper prefs;

    private SharedPreferencesHelper(Context context) {
        prefs = new PrefsHelper(context, "xyjkeydata");
    }

    public static void init(Context context) {
        instance = new SharedPreferencesHelper(context);
    }

    public static SharedPreferencesHelper getInstance() {
        return instance;
    }

    public void saveData(String key, Object value) {
        prefs.put(key, value);
    }

    public Object getData(String key, Object defaultValue) {
        return prefs.get(key, defaultValue);
    }
}

/*
 * Wraps SharedPreferences, one named file per call, behind one instance bound to the application
 * context; the type of the default or of the value decides whether an int, a boolean or a string
 * is read or written.
 */
package com.solrivik.dm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values (String, Integer, Boolean) kept per preferences file.
 */
public class StorageManager {

    private static StorageManager instance;
    private final Context mContext;

    private StorageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        // Rebuilt when a different application context arrives, so the stored context always
        // matches the caller's application.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    private SharedPreferences getPrefs(String prefFile) {
        return mContext.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    /**
     * The default's type chooses how the value is read; an absent key gives the default.
     */
    @SuppressWarnings("unchecked")
    public <E> E getPreferValue(String prefFile, String key, E def) {
        SharedPreferences sp = getPrefs(prefFile);
        // Checked first so an absent key returns the default as it is, even when it is null.
        if (!sp.contains(key)) {
            return def;
        }
        if (def instanceof Integer) {
            return (E) Integer.valueOf(sp.getInt(key, (Integer) def));
        }
        if (def instanceof Boolean) {
            return (E) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
        }
        // Any other default type, null included, reads the value as a string.
        return (E) sp.getString(key, (String) def);
    }

    /**
     * A null value removes the key.
     */
    public <E> void putPreferValue(String prefFile, String key, E value) {
        SharedPreferences.Editor editor = getPrefs(prefFile).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types are stored as text: a Long 5 becomes "5".
            editor.putString(key, value.toString());
        }
        // apply writes to disk asynchronously, while the in-memory preferences change at once.
        editor.apply();
    }

    public void removePreferValues(String prefFile, String[] keys) {
        SharedPreferences.Editor editor = getPrefs(prefFile).edit();
        // Null keys are skipped, and all removals are committed in one apply.
        for (String key : keys) {
            if (key != null) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}

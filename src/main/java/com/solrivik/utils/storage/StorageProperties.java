/*
 * Loads the asset storage.properties once into a process-wide instance and answers key lookups
 * from it. Only the first getInstance call uses its Context; later calls get the same object.
 */
package com.solrivik.utils.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Names of the preference files and keys, from the asset storage.properties.
 */
public class StorageProperties {

    private static final String FILE = "storage.properties";
    private static StorageProperties instance;
    private final Properties mProps = new Properties();

    private StorageProperties(Context context) {
        // Read as UTF-8 so characters outside Latin-1 survive; failure to read the asset makes the
        // first getInstance throw IllegalStateException.
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8")) {
            mProps.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    public static synchronized StorageProperties getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the instance outlives any single screen.
            instance = new StorageProperties(context.getApplicationContext());
        }
        return instance;
    }

    public String getProperty(String key) {
        return mProps.getProperty(key);
    }

    public String getProperty(String key, String def) {
        // Returns def instead of null when the key is not in the file.
        return mProps.getProperty(key, def);
    }
}

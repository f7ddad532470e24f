/*
 * Loads the asset http.properties once into a process-wide instance and answers key lookups from
 * it. Only the first getInstance call uses its Context; later calls return the same object.
 */
package com.solrivik.utils.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The server's address ("website") and the path of each endpoint ("url.*"), from the asset
 * http.properties.
 */
public class HttpProperties {

    private static final String FILE = "http.properties";
    private static HttpProperties instance;
    private final Properties mProps = new Properties();

    private HttpProperties(Context context) {
        // A UTF-8 Reader keeps characters outside Latin-1 intact; a missing or unreadable asset
        // makes the first getInstance throw IllegalStateException.
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8")) {
            mProps.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    public static synchronized HttpProperties getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, since the instance lives as long
            // as the process.
            instance = new HttpProperties(context.getApplicationContext());
        }
        return instance;
    }

    public String getPropValue(String key) {
        // Returns null for a key the file does not contain.
        return mProps.getProperty(key);
    }
}

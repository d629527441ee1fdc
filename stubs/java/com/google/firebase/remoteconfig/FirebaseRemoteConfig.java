// Stand-in for Firebase Remote Config. The server's part is played by a settings file: a flat
// JSON object of parameter names to values, read from the file named by the system property
// lared.remoteconfig when set, else from the classpath resource /remote_config.json. fetch()
// reads it, activate() makes the fetched values the ones the getters answer, and parameters
// with no active value answer the static defaults ("", 0, false).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * Made without any FirebaseApp, unlike the real getInstance, which reads the default
     * FirebaseApp and throws when none has been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Stand-in only: forgets fetched and active values (tests). */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Reads the settings file synchronously on each call and returns an already completed task,
     * with no minimum fetch interval such as the real fetch applies.
     */
    public Task<Void> fetch() {
        try {
            Map<String, String> values = readServerValues();
            synchronized (this) {
                fetched = values;
            }
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(new FirebaseRemoteConfigException("Fetch failed", e));
        }
    }

    /** True when fetched values were made active; false when there were none new to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        if (!fetch.isSuccessful()) {
            return Tasks.forException(fetch.getException());
        }
        synchronized (this) {
            if (fetched != null && fetched.equals(active)) {
                fetched = null;
                return Tasks.forResult(false);
            }
            return activate();
        }
    }

    /**
     * Falls back straight to the static default because this stub has no in-app defaults, unlike
     * the real class, which answers setDefaultsAsync values before the static ones.
     */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        if (TRUE.matcher(value.trim()).matches()) {
            return true;
        }
        if (FALSE.matcher(value.trim()).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
    }

    private static Map<String, String> readServerValues() throws IOException, JSONException {
        String path = System.getProperty("lared.remoteconfig");
        InputStream in = path != null && !path.isEmpty()
                ? new FileInputStream(path)
                : FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.json");
        if (in == null) {
            throw new IOException("remote_config.json not found on the classpath");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(json.get(key)));
        }
        return values;
    }
}

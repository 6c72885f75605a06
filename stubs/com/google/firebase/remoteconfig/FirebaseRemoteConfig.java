package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. There is no Remote Config
 * backend: a fetch reads the parameter values (a JSON object of name to string) from the file that
 * the JVM property {@value #VALUES_FILE_PROPERTY} names, and activates them. With no such file the
 * fetch fails and the defaults stand.
 */
public class FirebaseRemoteConfig {
    public static final String VALUES_FILE_PROPERTY = "firebase.remoteconfig.values";
    private static final Map<String, FirebaseRemoteConfig> INSTANCES = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseRemoteConfig());
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** The task's result is whether the activated values differ from those active before. */
    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty(VALUES_FILE_PROPERTY);
        if (file == null) {
            return Tasks.forException(new IllegalStateException(
                    "No Remote Config backend (fetch timeout " + settings.getFetchTimeoutInSeconds() + " s)"));
        }
        Map<String, String> fetched = new HashMap<>();
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                fetched.put(name, values.getString(name));
            }
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }
}

/*
 * Wraps Firebase Remote Config for one FirebaseApp. The constructor logs the installation id, sets
 * a default of "true" for login_screen, and sets a one-hour minimum fetch interval with a
 * 10-second fetch timeout. fetchAndActivate logs the outcome and then runs its optional callback
 * whether or not the fetch succeeded. getString reads the active value.
 */
package com.mivelio.www;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {
  private static final String TAG = "RemoteConfigManager";
  private final FirebaseRemoteConfig remoteConfig;

  public RemoteConfigManager(FirebaseApp firebaseApp) {
    this.remoteConfig = FirebaseRemoteConfig.getInstance(firebaseApp);
    Log.i(
      TAG,
      "init for firebaseApp=" +
      firebaseApp.getName() +
      " projectId=" +
      firebaseApp.getOptions().getProjectId()
    );
    FirebaseInstallations
      .getInstance(firebaseApp)
      .getId()
      .addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          String fid = task.getResult();
          Log.i(TAG, "FIREBASE_INSTALLATION_ID=" + fid);
        } else {
          Log.w(TAG, "failed to get installation id", task.getException());
        }
      });

    Map<String, Object> defaults = new HashMap<>();
    defaults.put("login_screen", "true");
    remoteConfig.setDefaultsAsync(defaults);

    // A 3600-second interval means a fetch within an hour of the last successful one is answered
    // from the cache.
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(3600L)
      .setFetchTimeoutInSeconds(10L)
      .build();
    remoteConfig.setConfigSettingsAsync(settings);
  }

  public void fetchAndActivate(Runnable onReady) {
    Log.i(TAG, "fetchAndActivate start");
    remoteConfig
      .fetchAndActivate()
      .addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          Log.i(
            TAG,
            "fetchAndActivate success. activated=" +
            task.getResult() +
            " login_screen=" +
            getString("login_screen")
          );
        } else {
          Log.w(
            TAG,
            "fetchAndActivate failed. falling back to default login_screen=" +
            getString("login_screen"),
            task.getException()
          );
        }
        // Runs after either log line, so onReady also fires on failure. A caller then reads
        // previously activated values or the defaults.
        if (onReady != null) onReady.run();
      });
  }

  public String getString(String key) {
    return remoteConfig.getString(key);
  }
}

/*
 * Sets up app-wide services in onCreate: Braze activity callbacks, the foreground and network
 * resync observer, a FirebaseApp chosen for messaging, and a RemoteConfigManager bound to the
 * default FirebaseApp. createFirebaseApp picks the app used for Braze push. It prefers an existing
 * app named "generic-firebase". Otherwise it creates that app when the project id resource differs
 * from the default app's project id, and falls back to the default app. initBraze configures Braze
 * with that app's sender id and registers the FCM token once it is fetched.
 */
package com.mivelio.www;

import android.app.Application;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public class MainApp extends Application {

    private AppLifecycleObserver lifecycleObserver;
    private FirebaseApp firebaseApp;
    private RemoteConfigManager remoteConfigManager;

    private FirebaseApp createFirebaseApp() {
        // Called before the try, so a missing default app is not caught here.
        FirebaseApp defaultApp = FirebaseApp.getInstance();
        try {
            // Throws when no app of this name exists, which sends control to the catch. For
            // example, an empty project id resource or one equal to the default app's id returns
            // the default app, and a different id creates a new named app.
            return FirebaseApp.getInstance("generic-firebase");
        } catch (Exception e) {
            // Exception will be thrown for generic app, if it does not exists
            if (!getProjectName().isEmpty() &&
                    !Objects.equals(defaultApp.getOptions().getProjectId(), getProjectName()))
                return createGenericFirebaseApp();
            else
                return defaultApp;
        }
    }

    private String getProjectName() {
        return this.getString(R.string.firebase_project_id);
    }

    private FirebaseApp createGenericFirebaseApp() {

        FirebaseOptions options = new FirebaseOptions.Builder()
                .setProjectId(this.getProjectName())
                .setGcmSenderId(this.getString(R.string.gcm_defaultSenderId))
                .setApplicationId(this.getString(R.string.firebase_app_id))
                .setApiKey(this.getString(R.string.firebase_api_key))
                .setDatabaseUrl(this.getString(R.string.firebase_database_url))
                .setStorageBucket(this.getString(R.string.google_storage_bucket))
                .build();

        // Registered under the same fixed name, so a later createFirebaseApp call finds it through
        // getInstance instead of initializing it again.
        return FirebaseApp.initializeApp(this, options, "generic-firebase");
    }

    private void onFcmTokenFetched(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("FCM","Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();

        // The token is handed over here because initBraze turns off Braze's own FCM registration.
        Braze.getInstance(this).setRegisteredPushToken(token);
    }

    public void initBraze() {
        FirebaseApp firebaseApp = this.getFirebaseApp();
        // The sender id comes from the app chosen by getFirebaseApp, and the token below is
        // fetched from that same app.
        BrazeConfig brazeConfig = new BrazeConfig.Builder()
                .setApiKey(this.getString(R.string.braze_api_key))
                .setIsFirebaseCloudMessagingRegistrationEnabled(false)
                .setFirebaseCloudMessagingSenderIdKey(firebaseApp.getOptions().getGcmSenderId())
                .build();
        Braze.configure(this, brazeConfig);
        Braze.getInstance(this);
        Braze.setCustomBrazeNotificationFactory(new BrandNotificationFactory());
        firebaseApp.get(FirebaseMessaging.class).getToken().addOnCompleteListener(this::onFcmTokenFetched);
    }

    /**
     * Creates the app lazily when called before onCreate has set the field.
     */
    public FirebaseApp getFirebaseApp() {
        if (firebaseApp == null)
            firebaseApp = createFirebaseApp();
        return firebaseApp;
    }

    public AppLifecycleObserver getLifecycleObserver() {
        return lifecycleObserver;
    }

    public RemoteConfigManager getRemoteConfigManager() {
        return remoteConfigManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());

        lifecycleObserver = new AppLifecycleObserver(this);
        lifecycleObserver.start();

        // onCreate always reassigns the field. Remote Config below uses the default app whatever
        // app is chosen here.
        firebaseApp = createFirebaseApp();

        FirebaseApp mainFirebaseApp = FirebaseApp.getInstance();
        Log.i("MainApp", "mainFirebaseApp projectId=" + mainFirebaseApp.getOptions().getProjectId());
        remoteConfigManager = new RemoteConfigManager(mainFirebaseApp);
        // With a null callback, nothing here waits for the fetch to finish.
        remoteConfigManager.fetchAndActivate(null);
    }
}

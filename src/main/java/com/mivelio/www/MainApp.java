package com.mivelio.www;

import android.app.Application;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import firebase.AppInstance;
import firebase.AppOptions;

import java.util.Objects;

public class MainApp extends Application {

    private AppLifecycleObserver lifecycleObserver;
    private AppInstance firebaseApp;
    private RemoteConfigManager remoteConfigManager;

    private AppInstance createFirebaseApp() {
        AppInstance defaultApp = AppInstance.getDefaultInstance();
        try {
            return AppInstance.getInstance("generic-firebase");
        } catch (Exception e) {
            // Exception will be thrown for generic app, if it does not exists
            if (!getProjectName().isEmpty() &&
                    !Objects.equals(defaultApp.getOptions().getProjectName(), getProjectName()))
                return createGenericFirebaseApp();
            else
                return defaultApp;
        }
    }

    private String getProjectName() {
        return this.getString(R.string.firebase_project_id);
    }

    private AppInstance createGenericFirebaseApp() {

        AppOptions options = new AppOptions.Builder()
                .setProjectName(this.getProjectName())
                .setSenderId(this.getString(R.string.gcm_defaultSenderId))
                .setAppId(this.getString(R.string.firebase_app_id))
                .setApiKey(this.getString(R.string.firebase_api_key))
                .setDatabaseUrl(this.getString(R.string.firebase_database_url))
                .setStorageBucket(this.getString(R.string.google_storage_bucket))
                .build();

        return AppInstance.initialize(this, options, "generic-firebase");
    }

    private void onFcmTokenFetched(Task task) {
        if (!task.isSuccessful()) {
            Log.w("FCM","Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = (String) task.getResult();

        Braze.getInstance(this).setRegisteredPushToken(token);
    }

    public void initBraze() {
        AppInstance firebaseApp = this.getFirebaseApp();
        BrazeConfig brazeConfig = new BrazeConfig.Builder()
                .setApiKey(this.getString(R.string.braze_api_key))
                .setIsFirebaseCloudMessagingRegistrationEnabled(false)
                .setFirebaseCloudMessagingSenderIdKey(firebaseApp.getOptions().getSenderId())
                .build();
        Braze.configure(this, brazeConfig);
        Braze.getInstance(this);
        Braze.setCustomBrazeNotificationFactory(new BrandNotificationFactory());
        ((FirebaseMessaging) firebaseApp.getComponent(FirebaseMessaging.class)).getToken().addOnCompleteListener(task -> this.onFcmTokenFetched(task));
    }

    public AppInstance getFirebaseApp() {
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

        firebaseApp = createFirebaseApp();

        AppInstance mainFirebaseApp = AppInstance.getDefaultInstance();
        Log.i("MainApp", "mainFirebaseApp projectId=" + mainFirebaseApp.getOptions().getProjectId());
        remoteConfigManager = new RemoteConfigManager(mainFirebaseApp);
        remoteConfigManager.fetchAndActivate(null);
    }
}

package com.mivelio.www

import androidx.startup.InitializationProvider
import com.appsflyer.lvl.LVLInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/** MainApp started as Android starts it: the manifest's content providers first, then onCreate. */
class HostedMainApp : MainApp() {
    override fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.mivelio.www.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.mivelio.www.androidx-startup")
        Robolectric.setupContentProvider(LVLInitProvider::class.java, "com.mivelio.www.lvl-init-provider")
        super.onCreate()
    }
}

/** The Remote Config values that ship beside the Remote Config stand-in. */
const val REMOTE_CONFIG_VALUES = "stubs/com/google/firebase/remoteconfig/remote-config-values.json"

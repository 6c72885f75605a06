/*
 * Makes the app's WebView resync when the process comes to the foreground or when a network with
 * internet becomes available or validated. start wires both sources: the process lifecycle
 * observer is added through the main handler, while the network callback is registered on the
 * calling thread. Every trigger goes through triggerResync, which drops calls that come within
 * 1500 ms of the last accepted one and posts the rest to the main thread. On that thread
 * resyncWebView runs one JavaScript snippet in MainActivity's current WebView. lastTriggerTime is
 * shared by the lifecycle and network callbacks.
 */
package com.mivelio.www;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppLifecycleObserver implements DefaultLifecycleObserver {
    private static final String TAG = "AppLifecycleObserver";
    /**
     * For example, a trigger at 10,000 ms is accepted, one at 11,000 ms is dropped (a gap of 1000
     * < 1500), and one at 11,500 ms passes.
     */
    private static final long DEBOUNCE_MS = 1500;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time of the last accepted trigger. The starting value of 0 lets the first trigger
     * pass.
     */
    private long lastTriggerTime = 0L;
    /**
     * Set only after a successful registration, so a SecurityException leaves it false and a later
     * call would try again.
     */
    private boolean networkCallbackRegistered = false;

    public AppLifecycleObserver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void start() {
        // Register foreground listener on main thread
        mainHandler.post(this::registerLifecycleObserver);

        // Register network connectivity listener
        registerNetworkCallback();
    }

    /**
     * Posted through mainHandler because the lifecycle registry accepts observers only on the main
     * thread.
     */
    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        triggerResync("foreground");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // No-op
    }

    private void registerNetworkCallback() {
        if (networkCallbackRegistered) return;

        ConnectivityManager cm =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return;

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        try {
            // onAvailable and onCapabilitiesChanged can both fire for one network change, and the
            // debounce in triggerResync collapses them into a single resync.
            cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Fast path: trigger immediately when any network becomes available
                    triggerResync("network-available");
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities capabilities) {
                    boolean hasInternet = capabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    boolean validated = capabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                    // A capability change triggers a resync only when the network has both
                    // INTERNET and VALIDATED.
                    if (hasInternet && validated) {
                        triggerResync("network-validated");
                    }
                }
            });
            networkCallbackRegistered = true;
        } catch (SecurityException e) {
            Log.w(TAG, "Network callback registration denied", e);
        }
    }

    /**
     * Triggers a debounced resync of the WebView.
     * @param reason Why the resync was triggered
     */
    public void triggerResync(String reason) {
        long now = System.currentTimeMillis();
        if (now - lastTriggerTime < DEBOUNCE_MS) {
            // Debounce rapid successive triggers
            return;
        }
        // The timestamp is updated before posting, so the window counts from the accepted trigger
        // even when resyncWebView later finds no activity or WebView.
        lastTriggerTime = now;


        // Dispatch to main thread for WebView operations
        mainHandler.post(() -> postResync(reason));
    }

    private void postResync(String reason) {
        resyncWebView(reason);
    }

    private void resyncWebView(String reason) {
        // With no live activity or WebView the resync is skipped silently.
        MainActivity activity = MainActivity.instance;
        if (activity == null) return;

        WebView webView = activity.webView;
        // Single quotes are stripped from reason so it stays inside the quoted JavaScript
        // argument. For example, reason foreground becomes 'android-foreground'. Each step has its
        // own try/catch, so a missing KeepAlive object does not stop the focus and pageshow
        // events.
        if (webView == null) return;

        // Single JavaScript invocation: re-subscribes KeepAlive and fires focus and pageshow events
        String js = "(function(){"
                + "try{if(window.KeepAlive&&typeof window.KeepAlive.ensureSubscribed==='function'){"
                + "window.KeepAlive.ensureSubscribed('android-" + reason.replace("'", "") + "');"
                + "}}catch(e){}"
                + "try{window.dispatchEvent(new Event('focus'));}catch(e){}"
                + "try{window.dispatchEvent(new Event('pageshow'));}catch(e){}"
                + "})();";

        // Queued on the WebView's own thread, with a null callback so the script's return value is
        // ignored.
        webView.post(() -> webView.evaluateJavascript(js, null));
        Log.d(TAG, "Dispatched resync to WebView (reason=" + reason + ")");
    }
}

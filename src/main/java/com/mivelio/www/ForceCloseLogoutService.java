/*
 * Holds one pending logout request in static fields and sends it as an HTTP POST when the app's
 * task is removed, or whenever flushPendingLogout is called. enqueueLogout stores the URL,
 * encrypted body and headers, then starts this service so that onTaskRemoved can fire.
 * clearPendingLogout drops them and stops the service. flushPendingLogout takes the pending
 * request under the class lock, sends it on a new thread and waits up to a timeout for it. A later
 * enqueue replaces an earlier request that has not been sent.
 */
package com.mivelio.www;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public class ForceCloseLogoutService extends Service {

  private static String pendingUrl;
  private static String pendingBody;
  private static JSONObject pendingHeaders;
  /**
   * Keeps the last flush thread after it finishes, so a later flush with nothing pending still
   * joins it, which returns at once if that thread is dead.
   */
  private static Thread inFlightThread;

  public static synchronized void enqueueLogout(Context ctx, JSONObject data) {
    pendingUrl = data.optString("url", null);
    pendingBody = data.optString("encryptedBody", null);
    pendingHeaders = data.optJSONObject("headers");

    // A missing url or encryptedBody clears everything and stops the service. headers are
    // optional.
    if (pendingUrl == null || pendingBody == null) {
      clearPendingLogout(ctx);
      return;
    }
    try {
      ctx.startService(new Intent(ctx, ForceCloseLogoutService.class));
    } catch (Exception e) {
      Log.e("ForceCloseLogout", "startService failed", e);
    }
  }

  public static synchronized void clearPendingLogout(Context ctx) {
    pendingUrl = null;
    pendingBody = null;
    pendingHeaders = null;
    ctx.stopService(new Intent(ctx, ForceCloseLogoutService.class));
  }

  public static void flushPendingLogout(long timeoutMs) {
    Thread t;
    synchronized (ForceCloseLogoutService.class) {
      // The fields are nulled under the lock before the thread starts, so concurrent flushes send
      // one request at most once.
      if (pendingUrl != null && pendingBody != null) {
        final String url = pendingUrl;
        final String body = pendingBody;
        final JSONObject headers = pendingHeaders;
        pendingUrl = null;
        pendingBody = null;
        pendingHeaders = null;
        inFlightThread = new Thread(() -> postLogout(url, body, headers));
        inFlightThread.start();
      }
      t = inFlightThread;
    }
    Log.d(
      "ForceCloseLogout",
      "sendPendingLogout inFlight=" + (t != null && t.isAlive())
    );
    // The join happens outside the lock, so enqueue and clear are not blocked. On timeout the POST
    // keeps running on its thread.
    if (t != null) {
      try {
        t.join(timeoutMs);
      } catch (InterruptedException ignored) {}
    }
  }

  private static void postLogout(String url, String body, JSONObject headers) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(3000);
      conn.setDoOutput(true);
      if (headers != null) {
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
          String k = keys.next();
          conn.setRequestProperty(k, headers.optString(k));
        }
      }
      // The Cookie header is set after the caller's headers, so any Cookie value in headers is
      // replaced when CookieManager has cookies for the URL.
      String cookie = CookieManager.getInstance().getCookie(url);
      if (cookie != null) {
        conn.setRequestProperty("Cookie", cookie);
      }
      byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
      // Content-Length is the UTF-8 byte count, not the character count. For example, "é" gives 2
      // bytes.
      conn.setFixedLengthStreamingMode(bodyBytes.length);
      try (OutputStream os = conn.getOutputStream()) {
        os.write(bodyBytes);
      }
      int code = conn.getResponseCode();
      Log.d("ForceCloseLogout", "logout sent, status=" + code);
    } catch (Exception e) {
      Log.e("ForceCloseLogout", "logout failed", e);
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system does not recreate this service after killing it.
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // The flush blocks for up to 6000 ms, so it runs off the main thread, and stopSelf follows it.
    new Thread(this::flushAndStop).start();
  }

  private void flushAndStop() {
    flushPendingLogout(6000);
    stopSelf();
  }
}

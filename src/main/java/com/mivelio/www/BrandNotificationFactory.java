package com.mivelio.www;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.braze.IBrazeNotificationFactory;
import com.braze.models.push.BrazeNotificationPayload;
import com.braze.push.BrazeNotificationFactory;

/** Braze's notification, in the brand's colour. */
public class BrandNotificationFactory implements IBrazeNotificationFactory {

    @Override
    public Notification createNotification(BrazeNotificationPayload payload) {
        NotificationCompat.Builder builder = BrazeNotificationFactory.populateNotificationBuilder(payload);
        if (builder == null || payload.getContext() == null) {
            return null;
        }
        return builder.setColor(ContextCompat.getColor(payload.getContext(), R.color.brand)).build();
    }
}

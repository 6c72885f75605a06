package com.appsflyer.sdk_base.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for AppsFlyer's optional feature provider (an ad attribution SDK, not served here):
 * when Android creates the provider, the feature it reports is recorded as available.
 */
public abstract class BaseOptionalFeatureInitProvider extends ContentProvider {
    private static final Set<SupportedOptionalFeatures> REPORTED = EnumSet.noneOf(SupportedOptionalFeatures.class);

    protected abstract SupportedOptionalFeatures getFeature();

    public static synchronized boolean isReported(SupportedOptionalFeatures feature) {
        return REPORTED.contains(feature);
    }

    @Override
    public boolean onCreate() {
        synchronized (BaseOptionalFeatureInitProvider.class) {
            REPORTED.add(getFeature());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

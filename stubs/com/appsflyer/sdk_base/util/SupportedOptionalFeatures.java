package com.appsflyer.sdk_base.util;

/** Stand-in for AppsFlyer's optional features (not in any served AppsFlyer artifact). */
public enum SupportedOptionalFeatures {
    LVL
}

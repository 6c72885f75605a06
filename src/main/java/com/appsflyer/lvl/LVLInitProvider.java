/*
 * Supplies the LVL entry of SupportedOptionalFeatures as the feature this provider reports to its
 * base class through getFeature.
 */
package com.appsflyer.lvl;

import com.appsflyer.sdk_base.util.BaseOptionalFeatureInitProvider;
import com.appsflyer.sdk_base.util.SupportedOptionalFeatures;

import org.jetbrains.annotations.NotNull;

public final class LVLInitProvider extends BaseOptionalFeatureInitProvider {
    @NotNull
    @Override
    protected SupportedOptionalFeatures getFeature() {
        return SupportedOptionalFeatures.LVL;
    }
}

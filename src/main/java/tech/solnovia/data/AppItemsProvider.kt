package tech.solnovia.data

import android.content.Context
import logging.LoggerProvider
import tech.solnovia.dto.AppItem

public class AppItemsProvider(context: Context) {
    public companion object : LoggerProvider()

    private val pm = context.packageManager

    public fun getAppItems(): Set<AppItem> {
        return pm.getInstalledApplications(0)
            .map {
                AppItem(
                    version = "",
                    packageName = it.packageName,
                    flags = it.flags,
                    badgingData = emptyList(),
                    enabled = it.enabled,
                    category = it.category,
                    appName = pm.getApplicationLabel(it).toString(),
                )
            }
            .toSet()
    }
}

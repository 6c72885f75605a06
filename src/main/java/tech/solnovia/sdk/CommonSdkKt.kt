/*
 * Joins the non-null values into a slash-separated key (for example 1, null, 3 gives "1/3") and
 * converts areas to the API's type.
 */
@file:JvmName("CommonSdkKt")

package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionArea

internal fun <T> keyOf(vararg values: T): String {
    return values.toList().filterNotNull().joinToString(separator = "/")
}

internal fun JurisdictionArea.toApiArea() = XpointSdkApi.JurisdictionArea(id, name)

/*
 * Serializable record pairing one MetricType with its Long value.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class MetricItem(val metric: MetricType, val value: Long)

/*
 * Holds named features, each a list of JSON primitives, and answers lookups of a single value, a
 * whole list or the item after a given one. Host lists sit under "stand", "stand-<jaId>" and
 * "ja-stand". selectWorkingHost walks a list in order and pings each host through the injected
 * pingFunction. It caches each result with its time in a CasMap keyed by host. parse builds the
 * map from JSON, randomly reordering object-valued features, so list order can differ between
 * parses.
 */
package tech.solnovia.sdk

import kotlin.random.Random
import kotlin.time.Duration
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tech.solnovia.CasMap

class ClientConfig private constructor(
    private val clientKey: String,
    private val featuresByName: Map<String, Feature>,
    private val pingFunction: suspend (String, String) -> Boolean,
    private val currentTimeMillis: () -> Long,
) {
    /**
     * Maps a host to its last ping result and the currentTimeMillis value when it was measured; an
     * entry is reused only while it is younger than the timeout passed to a select call.
     */
    private val cache = CasMap<String, Pair<Boolean, Long>>()

    private data class Feature(val name: String, val values: List<JsonPrimitive>)

    /**
     * Throws NullPointerException when "stand" is absent or its first value is JSON null, as with
     * NO_CONFIG.
     */
    fun getApiHost(): String =
        getFeature("stand")!!

    fun getApiHostFor(jaId: String): String? =
        getFeature("stand-$jaId")

    fun getJurisdictionAreaSelectionApiHost(): String? =
        getFeature("ja-stand")

    fun getApiHost(prev: String): String? =
        getNextFeatureItem("stand", prev)

    fun getApiHostFor(jaId: String, prev: String): String? =
        getNextFeatureItem("stand-$jaId", prev)

    fun getJurisdictionAreaSelectionApiHost(prev: String): String? =
        getNextFeatureItem("ja-stand", prev)

    /**
     * Returns the item after the first match of prev. For the list [a, b, c], prev b gives c,
     * while prev c or an unknown prev gives null, as does a missing feature.
     */
    private fun getNextFeatureItem(featureName: String, prev: String): String? {
        val list = getFeatureList(featureName) ?: return null
        val index = list.indexOf(prev)
        if (index != -1 && index + 1 < list.size) {
            return list[index + 1]
        }

        return null
    }

    /**
     * The !! throws when "stand" is absent; when no listed host answers, the fixed URL is
     * returned.
     */
    private suspend fun selectApi(timeout: Duration): String {
        val list = getFeatureList("stand")!!
        val api = selectWorkingHost(list, timeout)
        return api ?: "https://xp23.service.example"
    }

    private suspend fun selectWorkingHost(
        list: List<String>?,
        timeout: Duration,
    ): String? {
        list ?: return null
        for (host in list) {
            val cache = this.cache.get(host)
            // With a 5 s timeout and an entry stored 3000 ms ago, the cached result is reused even
            // if it is false, so a failing host is skipped without a new ping until the entry ages
            // out.
            val working = if (cache != null && currentTimeMillis() - cache.second < timeout.inWholeMilliseconds) {
                cache.first
            } else {
                val url = if (host.startsWith("http://")) host else "https://$host.service.example"
                val isAvailable = pingFunction(clientKey, url)
                this.cache.set(host, isAvailable to currentTimeMillis())
                isAvailable
            }
            // The first working host in list order wins, so the random order from parse decides
            // which of several working hosts is picked.
            if (working) return if (host.startsWith("http://")) host else "https://$host.service.example"
        }

        return null
    }

    fun getBooleanFeature(name: String): Boolean? =
        getFeature(name)?.toBooleanStrictOrNull()

    fun getDoubleFeature(name: String): Double? =
        getFeature(name)?.toDoubleOrNull()

    /**
     * Only the first value of the list is read; a JSON null first value yields null rather than
     * text.
     */
    fun getFeature(name: String): String? =
        featuresByName[name]?.let {
            if (it.values[0] is JsonNull) null else it.values[0].content
        }

    fun getFeatureList(name: String): List<String>? =
        featuresByName[name]?.values?.map { it.content }

    fun getIntFeature(name: String): Int? =
        getFeature(name)?.toIntOrNull()

    fun getLongFeature(name: String): Long? =
        getFeature(name)?.toLongOrNull()

    /**
     * Tries the jurisdiction-specific list first, and a null jaId builds the key "stand-null".
     * When no host from that list answers, selection falls back to the "stand" list.
     */
    suspend fun selectApiForJA(
        jaId: String?,
        timeout: Duration,
    ): String {
        val list = getFeatureList("stand-$jaId")
        selectWorkingHost(list, timeout)?.let { return it }
        return selectApi(timeout)
    }

    suspend fun selectApiForJASelection(
        timeout: Duration,
    ): String {
        val list = getFeatureList("ja-stand")
        val api = selectWorkingHost(list, timeout)
        return api ?: selectApi(timeout)
    }

    companion object {
        private const val defaultHost = "xp23"

        fun empty(
            clientKey: String,
            host: String,
            pingFunction: suspend (String, String) -> Boolean,
            currentTimeMillis: () -> Long,
        ): ClientConfig =
            ClientConfig(
                clientKey,
                mapOf("stand" to Feature("stand", listOf(JsonPrimitive(host)))),
                pingFunction,
                currentTimeMillis,
            )

        fun parse(
            clientKey: String,
            json: String,
            pingFunction: suspend (String, String) -> Boolean,
            currentTimeMillis: () -> Long,
            random: Random = Random.Default,
        ): ClientConfig {
            // Throws when the text is not valid JSON or its top level is not an object.
            val parsed = Json.decodeFromString<JsonObject>(json)
            val baseEntry = (parsed.get("application") as? JsonObject)
                ?.get("base-entry")
                ?.let { it as? JsonPrimitive }
                ?.content
            // A primitive becomes a one-item list, and an array is kept only if every element is a
            // primitive. An object supplies items in "i", reordered by the weights in "p". Any
            // other element drops the feature.
            val features = (parsed.get("features") as? JsonObject)?.let { featuresJson ->
                fun parseFeature(name: String, element: JsonElement): Feature? {
                    return when (element) {
                        is JsonPrimitive -> Feature(name, listOf(element))
                        is JsonArray -> {
                            if (element.any { it !is JsonPrimitive })
                                return null
                            Feature(name, element.map { it.jsonPrimitive })
                        }
                        is JsonObject -> {
                            val items = (element.get("i") as? JsonArray)
                                ?.takeIf { array ->
                                    array.all { it is JsonPrimitive }
                                } ?: return null
                            val probabilities = (element.get("p") as? JsonArray)
                                ?.takeIf { array ->
                                    array.all { (it as? JsonPrimitive)?.content?.toDoubleOrNull() != null }
                                }
                                ?.map { it.jsonPrimitive.content.toDouble() }
                                ?.toDoubleArray()
                            // Without usable weights, or when their count differs from the item
                            // count, the items are shuffled uniformly.
                            val asReordered = if (probabilities == null || probabilities.size != items.size) {
                                items.shuffled(random)
                            } else {
                                asReorderedArray(items, probabilities, random)
                            }

                            Feature(name, asReordered.map { it.jsonPrimitive })
                        }
                        else -> null
                    }
                }

                // Keys of a JsonObject are unique, so grouping leaves one feature per name;
                // base-entry fills "stand" only when no feature of that name was parsed.
                featuresJson
                    .jsonObject
                    .mapNotNull { (name, element) -> parseFeature(name, element) }
                    .groupBy { it.name }
                    .mapValues { it.value.first() }
                    .toMutableMap()
                    .apply {
                        if (baseEntry != null &&!containsKey("stand")) {
                            put("stand", Feature("stand", listOf(JsonPrimitive(baseEntry))))
                        }
                    }
                    .toMap()
            } ?: run {
                // When "features" is missing or not an object, the map holds only "stand", taken
                // from base-entry or else the default host name.
                mapOf("stand" to Feature("stand", listOf(JsonPrimitive(baseEntry ?: defaultHost))))
            }
            return ClientConfig(
                clientKey,
                features,
                pingFunction,
                currentTimeMillis,
            )
        }

        /**
         * Has no features and a ping that always reports success, so every lookup yields null.
         */
        val NO_CONFIG = ClientConfig(
            "",
            emptyMap(),
            { _, _ -> true },
            ClientConfigCompanionNoConfigClockClosure,
        )

        // Weighted random ordering: each pick is drawn from the remaining weights, then removed.
        private fun asReorderedArray(
            input: JsonArray,
            probabilities: DoubleArray,
            random: Random,
        ): List<JsonElement> {
            // Remaining items are picked one by one using the remaining weights, and each picked
            // weight is then set to zero.
            var remainingSum = probabilities.sum()
            val probabilitiesCopy = probabilities.copyOf(probabilities.size)

            val indexes = IntArray(input.size)
            for (i in 0 until input.size) {
                // Once only zero weights are left, the items not yet picked follow in their given order.
                if (probabilitiesCopy.all { it == 0.0 }) {
                    // Takes the lowest index not among the slots already filled; the unfilled
                    // zeros in indexes are excluded by take(i).
                    indexes[i] = input.indices.first { it !in indexes.take(i) }
                    continue
                }
                for (j in probabilitiesCopy.indices) {
                    // Normalizes the weights, so [2, 1, 1] with sum 4 becomes [0.5, 0.25, 0.25].
                    probabilitiesCopy[j] /= remainingSum
                }
                // The remaining weights now sum to one.
                remainingSum = 1.0

                // With value 0.6 the cumulative sum reaches 0.5 and then 0.75, so index 1 is
                // selected; zero weights add nothing and are never selected while a positive
                // weight remains.
                val value = random.nextDouble()
                var cumulativeSum = 0.0
                var selectedIndex = 0

                for (j in 0 until input.size) {
                    if (probabilitiesCopy[j] != 0.0) {
                        cumulativeSum += probabilitiesCopy[j]
                        selectedIndex = j
                    }
                    if (cumulativeSum >= value)
                        break
                }

                indexes[i] =selectedIndex

                // After picking 0.25 the remaining sum is 0.75, so the next pass turns [0.5, 0,
                // 0.25] into [2/3, 0, 1/3].
                remainingSum -= probabilitiesCopy[selectedIndex]
                probabilitiesCopy[selectedIndex] = 0.0

            }

            // Maps the chosen positions back to the original elements in pick order.
            return (0 until indexes.size).map { index ->
                input[indexes[index]]
            }
        }
    }
}

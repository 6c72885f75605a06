package tech.solnovia.sdk

import kotlin.random.Random
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ClientConfigTest {
    private fun fixed(value: Double) = object : Random() {
        override fun nextBits(bitCount: Int) = 0
        override fun nextDouble() = value
    }

    private fun parse(json: String, random: Random = Random.Default, ping: suspend (String, String) -> Boolean = { _, _ -> true }) =
        ClientConfig.parse("key", json, ping, { 0L }, random)

    @Test
    fun featuresAreReadAsValuesListsAndWeightedLists() {
        val config = parse(
            """{"application":{"base-entry":"xp1"},"features":{"lite-plus":true,"send-max-interval":"20",
               "stand-nj":["a","b","c"],"ratio":0.5,"none":null,"bad":[{"x":1}]}}"""
        )
        assertEquals(true, config.getBooleanFeature("lite-plus"))
        assertEquals(20, config.getIntFeature("send-max-interval"))
        assertEquals(0.5, config.getDoubleFeature("ratio")!!, 0.0)
        assertNull(config.getFeature("none"))
        assertNull(config.getFeature("bad"))
        assertEquals("xp1", config.getApiHost())
        assertEquals("b", config.getApiHostFor("nj", "a"))
        assertNull(config.getApiHostFor("nj", "c"))
        assertEquals("xp23", parse("{}").getApiHost())
    }

    @Test
    fun weightedFeaturesAreOrderedByTheirWeights() {
        val json = """{"features":{"stand":{"i":["a","b"],"p":[1,3]}}}"""
        assertEquals(listOf("b", "a"), parse(json, fixed(0.5)).getFeatureList("stand"))
        assertEquals(listOf("a", "b"), parse(json, fixed(0.1)).getFeatureList("stand"))
        assertEquals(listOf("b", "a", "c"), parse("""{"features":{"stand":{"i":["a","b","c"],"p":[0,1,0]}}}""", fixed(0.5)).getFeatureList("stand"))
    }

    @Test
    fun theFirstHostThatAnswersAPingIsSelectedAndRemembered() = runBlocking {
        val pinged = mutableListOf<String>()
        val config = parse("""{"features":{"stand-nj":["down","http://127.0.0.1:1"],"stand":["xp9"]}}""") { _, url ->
            pinged += url
            !url.contains("down")
        }
        assertEquals("http://127.0.0.1:1", config.selectApiForJA("nj", 1.minutes))
        assertEquals("http://127.0.0.1:1", config.selectApiForJA("nj", 1.minutes))
        assertEquals(listOf("https://down.service.example", "http://127.0.0.1:1"), pinged)
        assertEquals("https://xp9.service.example", config.selectApiForJA("ca", 1.minutes))
    }

    @Test
    fun rawKeysAreSplitIntoKeyAndEnvironment() {
        assertEquals("key" to EnvironmentType.QA, EnvironmentType.splitRawKey("QA_key"))
        assertEquals("key" to EnvironmentType.DEV, EnvironmentType.splitRawKey("dev_key"))
        assertEquals("key" to EnvironmentType.PROD, EnvironmentType.splitRawKey("key"))
        assertEquals("https://qa-routing.service.example", EnvironmentType.QA.routingServiceURL)
    }
}

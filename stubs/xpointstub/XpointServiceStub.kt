package xpointstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import tech.solnovia.sdk.getHash

/**
 * Stand-in for the Xpoint service (routing and API), which can't be had here: a small HTTP server
 * on 127.0.0.1 that serves what XpointApiImpl asks for from a data file of client keys, brands,
 * jurisdiction areas (bounding boxes) and game types. It keeps the data each device sends and
 * decides a check from the latest location of the user: ALLOWED inside the area with no mock
 * location, DENIED otherwise.
 */
class XpointServiceStub(dataFile: File = File("stubs/xpointstub/xpoint-service.json"), port: Int = 0) {
    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val clients = data.getValue("clients").jsonArray.associateBy { it.jsonObject.str("key")!! }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Rows sent to each intake endpoint, by device id and user id. */
    val received = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val counts = ConcurrentHashMap<String, AtomicInteger>()
    private val jobs = ConcurrentHashMap<String, JsonObject>()
    val missingResults = ConcurrentHashMap<String, JsonObject>()
    val logs = ConcurrentHashMap<String, ByteArray>()
    private val addresses = ConcurrentHashMap<String, String>()

    val port: Int get() = server.address.port

    val url: String get() = "http://127.0.0.1:$port"

    fun requests(path: String): Int = counts[path]?.get() ?: 0

    fun rows(endpoint: String, deviceId: String, userId: String): List<JsonObject> =
        received["$endpoint/$deviceId/$userId"].orEmpty().toList()

    fun start(): XpointServiceStub = apply {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        counts.getOrPut(path) { AtomicInteger() }.incrementAndGet()
        val body = exchange.requestBody.readBytes()
        val (status, answer) = runCatching { route(exchange, path, body) }
            .getOrElse { 400 to JsonPrimitive(it.message ?: "bad request") }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange, path: String, body: ByteArray): Pair<Int, JsonElement> {
        val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        when {
            path.startsWith("/config/") -> return config(path.removePrefix("/config/"))
            path == "/logs/should-send" -> return 200 to JsonPrimitive(data["sendLogs"]?.jsonPrimitive?.booleanOrNull == true)
            path == "/logs" -> {
                val deviceId = query["deviceId"] ?: return 400 to JsonPrimitive("no device id")
                logs.merge(deviceId, body) { old, new -> old + new }
                return 200 to ok()
            }
            path == "/logs/sign" -> return 200 to buildJsonObject { put("signature", sign(body.decodeToString())) }
        }
        val key = exchange.requestHeaders.getFirst("X-Client-Key")
        val client = clients[key]?.jsonObject ?: return 403 to JsonPrimitive("unknown client")
        if (exchange.requestHeaders.getFirst("X-Client-Hash") != getHash(key!!)) return 403 to JsonPrimitive("bad hash")
        val request = Json.parseToJsonElement(body.decodeToString()).jsonObject
        return when (path.removePrefix("/api/v1/")) {
            "ping" -> {
                // a device whose address changed since its last ping needs a new check
                val installation = request.getValue("clientInfo").jsonObject.str("installationId")!!
                val address = exchange.remoteAddress.address.hostAddress
                val changed = addresses.put(installation, address).let { it != null && it != address }
                200 to buildJsonObject {
                    put("serverTime", System.currentTimeMillis())
                    put("code", if (changed) "FORCE_CHANGE_IP" else "INTERVAL")
                }
            }
            "jurisdiction-areas" -> 200 to buildJsonObject {
                put("jurisdictionAreas", JsonArray(areas(client, request.str("clientBrand")).map(::area)))
            }
            "game-types" -> {
                val areaId = request["jurisdictionArea"]?.takeIf { it != JsonNull }?.jsonObject?.str("id") ?: ""
                val types = client.getValue("gameTypes").jsonObject[areaId] ?: JsonArray(emptyList())
                200 to buildJsonObject { put("gameTypes", types) }
            }
            "jurisdiction-area" -> {
                val areas = areas(client, request.str("clientBrand"))
                val latest = request.getValue("gps").jsonArray.map { it.jsonObject }.maxByOrNull { it.getValue("timestamp").jsonPrimitive.long }
                val preferable = latest?.let { gps -> areas.firstOrNull { inside(it, gps) } }
                200 to buildJsonObject {
                    put("preferableArea", preferable?.let(::area) ?: JsonNull)
                    put("candidateAreas", JsonArray(areas.map(::area)))
                }
            }
            "gps", "wifi", "cells", "app", "pcapp", "deviceinfo" -> {
                val user = request.getValue("userKey").jsonObject
                received.getOrPut("${path.removePrefix("/api/v1/")}/${user.str("deviceId")}/${user.str("userId")}") { mutableListOf() }
                    .addAll(request.getValue("rows").jsonArray.map { it.jsonObject })
                200 to ok()
            }
            "metrics" -> 200 to ok()
            "check-status" -> 200 to verdict(client, request.getValue("clientInfo").jsonObject)
            "init-force" -> {
                val jobId = UUID.randomUUID().toString()
                jobs[jobId] = request.getValue("clientInfo").jsonObject
                200 to buildJsonObject { put("jobId", jobId) }
            }
            "force-result" -> {
                val info = jobs.remove(request.str("jobId")) ?: return 200 to buildJsonObject {
                    put("jobStatus", "FAILED")
                    put("debugInfo", buildJsonObject { put("message", "unknown job") })
                }
                val status = verdict(client, info)
                200 to buildJsonObject {
                    put("jobStatus", "COMPLETED")
                    put("data", status)
                    for (name in listOf("jwt", "latitude", "longitude", "country", "state")) status[name]?.let { put(name, it) }
                    put("userId", info.str("userId"))
                    put("clientId", key)
                }
            }
            "missing-result" -> {
                val requestId = request.getValue("clientInfo").jsonObject.str("requestId")!!
                if (missingResults.putIfAbsent(requestId, request) != null) 409 to JsonPrimitive("already submitted")
                else 200 to ok()
            }
            else -> 404 to JsonPrimitive("no such endpoint")
        }
    }

    private fun config(key: String): Pair<Int, JsonElement> {
        if (key !in clients) return 404 to JsonPrimitive("client not found")
        return 200 to buildJsonObject {
            put("application", buildJsonObject { put("base-entry", url) })
            put("features", buildJsonObject {
                put("stand", JsonArray(listOf(JsonPrimitive(url))))
                put("ja-stand", JsonArray(listOf(JsonPrimitive(url))))
            })
        }
    }

    /** The verdict on the latest location that the user's device sent. */
    private fun verdict(client: JsonObject, info: JsonObject): JsonObject {
        val deviceId = info.str("serialNumber")
        val userId = info.str("userId")
        val ruleArea = info["ruleArea"]?.takeIf { it != JsonNull }?.jsonObject?.str("id")
        val areas = areas(client, info.str("clientBrand")).filter { ruleArea == null || it.str("id") == ruleArea }
        val latest = received["gps/$deviceId/$userId"].orEmpty().maxByOrNull { it.getValue("timestamp").jsonPrimitive.long }
        val mock = received["deviceinfo/$deviceId/$userId"].orEmpty().lastOrNull()
            ?.get("mockLocationEnabled")?.jsonPrimitive?.booleanOrNull == true
        val area = latest?.let { gps -> areas.firstOrNull { inside(it, gps) } }
        val error = when {
            latest == null -> 3002 to "No location was received from the device"
            mock -> 3005 to "A mock location is in use on the device"
            area == null -> 3001 to "The device is outside the permitted area"
            else -> null
        }
        return buildJsonObject {
            put("requestId", info.str("requestId"))
            put("status", if (error == null) "ALLOWED" else "DENIED")
            put("errors", JsonArray(listOfNotNull(error).map { (code, text) ->
                buildJsonObject { put("code", code); put("description", text) }
            }))
            put("nextCheckInterval", client.getValue("nextCheckInterval").jsonPrimitive.int)
            put("nextCheckType", "INTERVAL")
            if (area != null && latest != null) {
                put("jurisdictionArea", area(area))
                put("jwt", jwt(info.str("userId"), clients.entries.first { it.value == client }.key, area.str("id")))
                put("latitude", latest.getValue("lat").jsonPrimitive.int / 1e6)
                put("longitude", latest.getValue("lng").jsonPrimitive.int / 1e6)
                put("country", area.str("country"))
                put("state", area.str("state"))
            }
        }
    }

    private fun areas(client: JsonObject, brand: String?): List<JsonObject> =
        client.getValue("areas").jsonArray.map { it.jsonObject }.filter { area ->
            val brands = area["brands"]?.jsonArray?.map { it.jsonPrimitive.content }
            brands == null || brand == null || brand in brands
        }

    private fun inside(area: JsonObject, gps: JsonObject): Boolean {
        val lat = gps.getValue("lat").jsonPrimitive.int / 1e6
        val lng = gps.getValue("lng").jsonPrimitive.int / 1e6
        return lat in area.num("minLat")..area.num("maxLat") && lng in area.num("minLng")..area.num("maxLng")
    }

    private fun area(area: JsonObject) = buildJsonObject { put("id", area.str("id")); put("name", area.str("name")) }

    private fun jwt(userId: String?, key: String, areaId: String?): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = buildJsonObject {
            put("sub", userId); put("client", key); put("area", areaId); put("iat", System.currentTimeMillis() / 1000)
        }
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(data.str("jwtSecret")!!.toByteArray(), "HmacSHA256"))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.toByteArray()))
    }

    private fun ok() = buildJsonObject { put("success", true) }

    private fun JsonObject.str(name: String): String? = (get(name) as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonObject.num(name: String): Double = getValue(name).jsonPrimitive.double
}

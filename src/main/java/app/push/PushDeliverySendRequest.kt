/*
 * Builds a server request that posts a list of push delivery events to the push/delivery_events
 * path appended to the base URL. toJson extends the parent's JSON with an events array and an
 * optional user_id, returning null when the parent gives no JSON or serialization throws.
 */
package app.push

import com.braze.support.BrazeLogger.Priority.W
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends a list of push delivery events to the backend.
 */
class PushDeliverySendRequest(
    serverConfigStorageProvider: ServerConfigStorageProvider,
    urlBase: String,
    userId: String?,
    pushDeliveryEvents: List<PushDeliveryEvent>,
) : ServerRequest(
    url = RequestUrl("${urlBase}push/delivery_events"),
    userId = userId,
    configStorageProvider = serverConfigStorageProvider
) {
    override val requestType: RequestTypes.RequestType = RequestTypes.RequestType.PUSH_DELIVERY_EVENTS

    var events = pushDeliveryEvents
    /**
     * Fixed from the constructor list, so reassigning events later does not change what
     * isEventsEmpty reports.
     */
    private val eventsEmpty = pushDeliveryEvents.isEmpty()

    override fun isEventsEmpty(): Boolean = eventsEmpty

    override fun toJson(): JSONObject? {
        val jsonObject = super.toJson() ?: return null
        try {
            val jsonArray = JSONArray()
            for (event in events) {
                // Stamp each event with this request's user id before serializing it.
                event.setUserId(userId)
                jsonArray.put(event.forJsonPut())
            }
            jsonObject.put("events", jsonArray)
            // A null, empty or whitespace-only id omits the key, although each event above was
            // still given that value.
            if (!userId.isNullOrBlank()) {
                jsonObject.put("user_id", userId)
            }
            return jsonObject
        } catch (e: JSONException) {
            brazelog(W, e) { "Experienced JSONException while creating PushDeliverySendRequest. Returning null." }
        }
        return null
    }

    companion object
}

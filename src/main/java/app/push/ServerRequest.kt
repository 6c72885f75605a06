package app.push

import org.json.JSONObject

/** A request to the push backend: its address, the user it is for and its JSON body. */
abstract class ServerRequest(
    val url: RequestUrl,
    val userId: String?,
    val configStorageProvider: ServerConfigStorageProvider,
) {
    abstract val requestType: RequestTypes.RequestType

    open fun isEventsEmpty(): Boolean = false

    /** The body: the API key of the stored configuration; subclasses add their own fields. */
    open fun toJson(): JSONObject? = JSONObject().put("api_key", configStorageProvider.apiKey)
}

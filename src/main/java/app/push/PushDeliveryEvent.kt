package app.push

import org.json.JSONObject

/** A push notification delivered to the device. */
class PushDeliveryEvent(private val campaignId: String, private val time: Long) {
    private var userId: String? = null

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun forJsonPut(): JSONObject = JSONObject()
        .put("campaign_id", campaignId)
        .put("time", time)
        .putOpt("user_id", userId)
}

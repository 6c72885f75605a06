package tech.solnovia.sdk

import tech.solnovia.dto.JurisdictionArea

/**
 * The session object of [XpointSdkExtendedApi]: each call goes to the session that the
 * session manager keeps for [key].
 */
class CommonSdkSessionObject internal constructor(
    private val sdk: CommonSdk,
    private val key: SessionKey,
) : XpointSdkExtendedApi.Session {

    private fun session(): Session = sdk.sessionManager.createOrGet(key)

    override fun clientKey(): String = key.clientKey

    override fun userId(): String = key.userId

    override fun sessionId(): String = session().id

    override fun clientBrand(): String? = key.clientBrand

    override fun jurisdictionArea(): XpointSdkApi.JurisdictionArea? = session().jurisdictionArea()?.toApiArea()

    override fun jurisdictionArea(area: XpointSdkApi.JurisdictionArea?): XpointSdkApi.Session = apply {
        session().jurisdictionArea(area?.let { JurisdictionArea(it.id, it.name) })
    }

    override fun customData(): String? = session().customData

    override fun customData(customData: String?): XpointSdkApi.Session = apply {
        session().customDataRef.value = customData
    }

    override fun checker(): XpointSdkApi.Checker = CommonSdkSessionObjectChecker(sdk, key)

    override fun checkerLite(): XpointSdkApi.Checker = CommonSdkSessionObjectCheckerLite(sdk, key)

    override fun periodicChecker(): XpointSdkApi.PeriodicChecker = CommonSdkSessionObjectPeriodicChecker(sdk, key)

    override fun deleteSession() = sdk.sessionManager.deleteSession(session())

    override fun webVersion(version: String?): XpointSdkApi.Session = apply {
        session().webVersionRef.value = version
    }

    override fun userAgent(userAgent: String?): XpointSdkApi.Session = apply {
        userAgent?.let { session().updateUserAgent(it) }
    }

    override fun additionalGps(latitude: Double, longitude: Double, horizontalAccuracy: Double, timeStamp: Long) =
        session().additionalGps(latitude, longitude, horizontalAccuracy, timeStamp)
}

package unnamed

/** Build information of the SDK. */
object BuildInfo {
    private const val VERSION = "5.0.1+8357"

    /** Version with its build number, such as "5.0.1+8357". */
    fun version(): String = VERSION
}

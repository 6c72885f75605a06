package tech.solnovia.dto

/**
 * Check request type
 */
enum class CheckRequestType {
    FORCE,

    INTERVAL,

    FORCE_CHANGE_IP,

    BORDER_PROXIMITY,

    WAGERING_START,

    JURISDICTION_AREA;

    /**
     * Check if the request is a first check
     */
    fun isFirstCheck(): Boolean {
        return this == WAGERING_START
    }

    /**
     * Is force check
     *
     * Check if the request is one of the "force" check types.
     */
    fun isForceCheck(): Boolean {
        // WAGERING_START is both a first and a force check; INTERVAL, BORDER_PROXIMITY and
        // JURISDICTION_AREA are neither.
        return this == WAGERING_START || this == FORCE_CHANGE_IP || this == FORCE
    }
}

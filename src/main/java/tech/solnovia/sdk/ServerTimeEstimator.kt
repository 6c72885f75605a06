package tech.solnovia.sdk

import logging.LoggerProvider

import tech.solnovia.AtomicReference

/**
 * Describes client-server difference in time and converts client time to server time.
 */
class ServerTimeEstimator {
    /**
     * Difference between client's current time (in millis) and server's current time (in millis)
     */
    private val timeDiffInMillis = AtomicReference<Long>(0L)

    /**
     * Converts client's current time in millis to server's current time in millis
     */
    fun convertToServerTime(clientTimeMillis: Long) = clientTimeMillis - timeDiffInMillis.value - CLIENT_TIME_SHIFT_MILLIS

    fun estimateDifference(
        serverTimeMillis: Long?,
        clientTimeMillis: Long,
        note: Long
    ) {
        if (serverTimeMillis != null) {
            val differenceMillis = clientTimeMillis - serverTimeMillis
            timeDiffInMillis.value = differenceMillis
            logger.i("Time difference ${differenceMillis / 1000} sec, server: $serverTimeMillis, client: $clientTimeMillis $note")
        }
        else {
            timeDiffInMillis.value = 0L
            logger.i("Time difference reset")
        }
    }

    companion object: LoggerProvider() {
        /**
         * Client time is shifted a bit to the past on conversion to server time
         */
        private const val CLIENT_TIME_SHIFT_MILLIS = 3000 // 3 sec
    }
}

/*
 * Keeps pending actions in a CasMap keyed by name, so adding an action under an existing name
 * replaces the earlier one. execute takes out every action due within one second, runs them in
 * order, and logs and swallows any exception so the remaining actions still run. It then reports
 * how long until the earliest remaining action. Actions added while others run, such as
 * self-rescheduling ones, are already in the map and count toward that delay.
 */
package tech.solnovia.sdk

import logging.LoggerProvider
import tech.solnovia.CasMap

class Actions(
    private val currentTimeMillis: () -> Long,
) {
    private val actionsMap = CasMap<String, Action>()

    fun add(action: Action) {
        actionsMap[action.name] = action
        val snapshot = actionsMap.snapshot()
        val actionList =
            snapshot.values.joinToString {
                "${it.name}: ${(it.callTime - currentTimeMillis()) / 1000}"
            }
        logger.d { "add action \"${action.name}\", total ${snapshot.size} ($actionList)" }
    }

    /**
     * Returns milliseconds from the given now until the earliest pending action, or null when the
     * map is empty.
     */
    suspend fun execute(now: Long): Long? {
        val actualActions = getActionsForExecution(now, actionsMap)
        actualActions.forEach { action ->
            try {
                action.callAction()
            } catch (
                @Suppress(
                    "TooGenericExceptionCaught"
                )
                t: Exception,
            ) {
                logger.e("Error on ${action.name}", t)
            }
        }
        return (actionsMap.snapshot()).values.minByOrNull { it.callTime }?.let { nextAction ->
            nextAction.callTime - now
        }
    }

    private fun getActionsForExecution(
        now: Long,
        map: CasMap<String, Action>,
    ): List<Action> {
        var actualActions: List<Action> = listOf()
        var actionsForLater: List<Action> = listOf()
        var actionSize = 0
        // The map is replaced with only the actions not yet due. Due actions are therefore removed
        // before they run, and an action that re-adds itself under the same name is not lost.
        map.update { lastValue ->
            val (actual, hold) =
                lastValue.values.partition { action ->
                    val diff = action.callTime - now
                    // "Due" means less than one second ahead; for example, an action due in 900 ms
                    // runs now.
                    diff < 1000L
                }
            actionSize = lastValue.size
            actualActions = actual
            actionsForLater = hold
            hold.associateBy { it.name }
        }

        val threeActionsSortComparator =
            object : Comparator<Action> {
                override fun compare(a: Action, b: Action): Int {
                    // Ties on due time fall back to a fixed priority: checkResultTimeout and
                    // checkConnection 0, checks and other names 1, sendPing 2, collectInfo 3,
                    // sendInfo 4, sendMetrics 100, appSend 110.
                    val diff = (a.callTime - b.callTime).toInt()
                    if (diff == 0) {
                        return actionToNumber(a) - actionToNumber(b)
                    }
                    return diff
                }

                // Actions due at the same time run in this order, lowest first
                fun actionToNumber(action: Action): Int =
                    when (action.name) {
                        "checkResultTimeout" -> 0
                        "appSend" -> 110
                        "checkConnection" -> 0
                        "sendMetrics" -> 100
                        "sendInfo" -> 4
                        "sendPing" -> 2
                        "collectInfo" -> 3
                        else -> 1
                    }
            }

        val actionsListForExecution = actualActions.sortedWith(threeActionsSortComparator)
        val actualActionsString = actionsListForExecution.joinToString { it.name }
        val later = actionsForLater.joinToString { it.name + ": " + ((it.callTime - now) / 1000) }
        logger.d {
            "Total actions: $actionSize, started now: ${actionsListForExecution.size} " +
                "($actualActionsString), started later: ${actionsForLater.size} ($later)"
        }
        return actionsListForExecution
    }

    companion object : LoggerProvider()
}

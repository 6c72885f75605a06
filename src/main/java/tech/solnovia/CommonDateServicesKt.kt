package tech.solnovia

/**
 * Date services of the current platform.
 */
val dateServices: DateServices = getDateServices()

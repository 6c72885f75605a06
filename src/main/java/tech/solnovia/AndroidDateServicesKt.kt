/*
 * Supplies the platform DateServices by creating a new AndroidDateServices on every call.
 */
package tech.solnovia

fun getDateServices(): DateServices = AndroidDateServices()

package tech.solnovia

actual fun getDateServices(): DateServices = AndroidDateServices()

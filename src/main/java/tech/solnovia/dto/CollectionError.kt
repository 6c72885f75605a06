package tech.solnovia.dto

enum class CollectionError(val description: String) {
    DENIED("Permission denied"),
    FAILURE("Data collection failed"),
    NO_WIFI_MANAGER("Wi-Fi manager is not available"),
}

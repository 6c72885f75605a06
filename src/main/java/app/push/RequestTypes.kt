package app.push

object RequestTypes {
    enum class RequestType { PUSH_DELIVERY_EVENTS }
}

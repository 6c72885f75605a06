package app.push

/** Address of a backend request. */
data class RequestUrl(val url: String)

package app.push

/** The stored server configuration that requests read. */
class ServerConfigStorageProvider(val apiKey: String)

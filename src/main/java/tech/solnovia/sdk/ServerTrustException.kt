package tech.solnovia.sdk

class ServerTrustException : XpointSdkException("Server provided non-trustful certificate")

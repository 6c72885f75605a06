/*
 * Exception whose message names the client that could not be found.
 */
package tech.solnovia.sdk

class ClientNotFoundException(client: String) : XpointSdkException("Client '$client' not found")

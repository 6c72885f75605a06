/*
 * SDK exception carrying a fixed message for a user id that was never set.
 */
package tech.solnovia.sdk

internal class UserIdNotSpecifiedException : XpointSdkException("You didn't setup user id")

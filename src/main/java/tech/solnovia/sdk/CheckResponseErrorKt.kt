/*
 * Java sees reason as static CheckResponseErrorKt.getReason(error), returning description.
 */
@file:JvmName("CheckResponseErrorKt")

package tech.solnovia.sdk

val CheckResponseError.reason: String
    @JvmName("getReason")
    get() {
        return description
    }

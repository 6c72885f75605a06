package tech.solnovia.sdk

internal val CheckResponseErrorFormatter: (CheckResponseError) -> CharSequence = { "Error ${it.code}: ${it.description}" }

package tech.solnovia.sdk

const val startCheckingInfo = "Start checking..."

const val initialProgress = "Ready to initiate verification"

const val doneProgress = "Check done"

package tech.solnovia.dto

enum class ForceCheckStatus { PENDING, COMPLETED, FAILED }

package tech.solnovia.sdk

enum class CollectedDataType { GPS, WIFI, CELL, APP, PC_APP, DEVICE }

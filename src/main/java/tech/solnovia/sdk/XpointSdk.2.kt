package tech.solnovia.sdk

private val HUAWEI = "huawei"

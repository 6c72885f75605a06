package tech.solnovia.sdk.startup

import android.content.Context

import androidx.startup.Initializer

import strings.StringDecoder

import tech.solnovia.Storage
import tech.solnovia.sdk.XpointSdk

import logging.LoggerProvider

internal class XpointSdkInternalInitializer : Initializer<Unit> {
    companion object : LoggerProvider() {
        private val BF_VERSION: String = StringDecoder.decode(-223175129738392L)
    }

    override fun create(context: Context) {
        createInternal(context)
    }

    fun createInternal(context: Context) {
        Storage.main.setParentDirectory(context.filesDir.absolutePath)
        XpointSdk.use(context.applicationContext)

        logger.debug { StringDecoder.decode(-222363380919448L) }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()
}

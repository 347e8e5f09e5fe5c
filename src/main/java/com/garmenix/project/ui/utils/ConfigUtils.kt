package com.garmenix.project.ui.utils

// Implementadas por cada plataforma.
expect fun getVersionPlatform(): String

expect fun getPlatformName(): String

expect fun getDeviceModelName(): String

object ConfigUtils {

    /**
     * Retorna a versão atual do App.
     * Implementado por cada plataforma.
     */
    val appVersion: String get() = getVersionPlatform()

    /**
     * Custom getters call the platform function on every read; nothing is cached.
     */
    val platform: String get() = getPlatformName()
    val deviceName: String get() = getDeviceModelName()
}

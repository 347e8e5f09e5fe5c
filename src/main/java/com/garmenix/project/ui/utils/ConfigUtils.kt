package com.garmenix.project.ui.utils

// Implementadas em ConfigUtils_jvm.kt.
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

package com.garmenix.project.ui.screens.user

/**
 * Etiqueta utilizada para los logs emitidos por [UserScreenModel].
 */
private const val TAG: String = "UserScreenModel"

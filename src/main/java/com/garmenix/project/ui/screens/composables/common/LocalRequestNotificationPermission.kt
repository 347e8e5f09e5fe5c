package com.garmenix.project.ui.screens.composables.common

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Callback that requests the notification permission. Defaults to a no-op when nothing provides it.
 */
val LocalRequestNotificationPermission = staticCompositionLocalOf<() -> Unit> { {} }

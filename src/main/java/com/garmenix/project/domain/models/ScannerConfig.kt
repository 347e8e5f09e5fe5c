/*
 * Serializable scanner feedback settings; sound and vibration both default to on.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class ScannerConfig(
    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true
)

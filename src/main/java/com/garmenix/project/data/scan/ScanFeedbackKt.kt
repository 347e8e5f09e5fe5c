@file:JvmName("ScanFeedbackKt")

package com.garmenix.project.data.scan

import com.garmenix.project.domain.models.ScannerConfig
import kotlinx.serialization.json.Json

/**
 * Lets stored configs with extra fields still decode.
 */
private val scannerJson = Json { ignoreUnknownKeys = true }

/**
 * Decodes the persisted [ScannerConfig]. A missing, blank or unreadable value
 * falls back to the defaults rather than throwing.
 */
fun decodeScannerConfig(json: String?): ScannerConfig {
    if (json.isNullOrBlank()) return ScannerConfig()
    // Any decode failure, such as malformed JSON, returns defaults.
    return runCatching { scannerJson.decodeFromString(ScannerConfig.serializer(), json) }
        .getOrDefault(ScannerConfig())
}

/** Serialises a [ScannerConfig] for persistence. */
fun encodeScannerConfig(config: ScannerConfig): String =
    scannerJson.encodeToString(ScannerConfig.serializer(), config)

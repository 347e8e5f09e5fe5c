/*
 * Re-emits each stored receipt settings JSON string from the upstream flow as a ReceiptSettings
 * decoded with the manager's json instance. Each input gives exactly one output, and an empty
 * string maps to default settings.
 */
package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.decodeFromString

/**
 * Maps the stored receipt settings JSON to [com.garmenix.project.domain.models.ReceiptSettings],
 * falling back to defaults when the value is empty or cannot be decoded.
 */
internal class ReceiptSettingsMappingFlow(
    private val upstream: Flow<String>,
    private val manager: AppPreferenceManagerImpl
) : Flow<com.garmenix.project.domain.models.ReceiptSettings> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.garmenix.project.domain.models.ReceiptSettings>) {
        upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<String> {
            override suspend fun emit(value: String) {
                val settings = try {
                    if (value.isNotEmpty()) {
                        manager.json.decodeFromString<com.garmenix.project.domain.models.ReceiptSettings>(value)
                    } else {
                        com.garmenix.project.domain.models.ReceiptSettings()
                    }
                } catch (e: Exception) {
                    // Any decode failure, such as malformed JSON, yields defaults instead of
                    // ending the flow.
                    com.garmenix.project.domain.models.ReceiptSettings()
                }
                // Emitting outside the try means exceptions thrown by the downstream collector
                // propagate rather than being swallowed into defaults.
                collector.emit(settings)
            }
        })
    }
}

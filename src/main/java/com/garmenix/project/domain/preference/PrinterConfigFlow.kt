/*
 * Decodes each stored printer config string with the preference manager's JSON instance and emits
 * one PrinterConfig, or null, per upstream value.
 */
package com.garmenix.project.domain.preference

import com.garmenix.project.domain.models.PrinterConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.decodeFromString

//region PrinterConfigFlow
class PrinterConfigFlow(
    private val upstream: Flow<String>,
    private val impl: AppPreferenceManagerImpl
) : Flow<PrinterConfig?> {
    override suspend fun collect(collector: FlowCollector<PrinterConfig?>) {
        upstream.collect { configString ->
            // An empty or unreadable stored config yields null
            val config = try {
                // An empty string gives null without attempting a decode.
                if (configString.isNotEmpty()) {
                    impl.json.decodeFromString<PrinterConfig>(configString)
                } else null
            } catch (e: Exception) {
                // Catching the decode error here emits null instead of ending the collection, so
                // later upstream values are still decoded.
                null
            }
            collector.emit(config)
        }
    }
}
//endregion

package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow

/**
 * Maps the stored scanner config, emitting null when it is blank.
 */
internal class ScannerConfigMappingFlow(
    private val upstream: Flow<String>
) : Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Whitespace-only values also become null. Non-blank values pass through
                // untrimmed: "  " gives null, " a " stays " a ".
                collector.emit(value.ifBlank { null })
            }
        })
    }
}

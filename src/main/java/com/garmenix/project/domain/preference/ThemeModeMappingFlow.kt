package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow

/**
 * Maps the stored theme mode name to a [com.garmenix.project.domain.models.ThemeMode],
 * falling back to LIGHT when no entry matches.
 */
internal class ThemeModeMappingFlow(
    private val upstream: Flow<String>
) : Flow<com.garmenix.project.domain.models.ThemeMode> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.garmenix.project.domain.models.ThemeMode>) {
        upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<String> {
            override suspend fun emit(value: String) {
                // The match is exact and case-sensitive on the enum name, so "dark" or "" falls
                // back to LIGHT. Every upstream value emits once, with no deduplication.
                collector.emit(
                    com.garmenix.project.domain.models.ThemeMode.entries.find { it.name == value } 
                        ?: com.garmenix.project.domain.models.ThemeMode.LIGHT
                )
            }
        })
    }
}

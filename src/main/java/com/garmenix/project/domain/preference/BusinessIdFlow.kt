/*
 * Maps each string from a wrapped flow, read as cached business context JSON, to its businessId,
 * decoding with the preference manager's json instance.
 */
package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BusinessIdFlow(
    private val flow: Flow<String>,
    private val preferenceManager: AppPreferenceManagerImpl,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { raw ->
            // A blank or unreadable cached context yields an empty business id.
            val businessId = try {
                if (raw.isBlank()) {
                    ""
                } else {
                    preferenceManager.json.decodeFromString<CachedBusinessContext>(raw).businessId
                }
            } catch (_: Exception) {
                ""
            }
            // Emitting after the try keeps downstream collector failures from being caught as
            // decode errors.
            collector.emit(businessId)
        }
    }
}

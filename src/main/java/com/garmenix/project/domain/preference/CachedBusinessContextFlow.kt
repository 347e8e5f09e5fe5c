/*
 * Decodes each string from a wrapped flow into a CachedBusinessContext using the preference
 * manager's json instance, emitting one value per upstream item.
 */
package com.garmenix.project.domain.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedBusinessContextFlow(
    private val flow: Flow<String>,
    private val preferenceManager: AppPreferenceManagerImpl,
) : Flow<CachedBusinessContext?> {
    override suspend fun collect(collector: FlowCollector<CachedBusinessContext?>) {
        flow.collect { raw ->
            // A blank or unreadable cached value yields null.
            val context = try {
                if (raw.isBlank()) null else preferenceManager.json.decodeFromString<CachedBusinessContext>(raw)
            } catch (_: Exception) {
                null
            }
            // Emitting outside the try lets collector exceptions propagate rather than becoming
            // null.
            collector.emit(context)
        }
    }
}

/*
 * Reads one string preference either globally or per business: the transform extension picks a key
 * from a business id and forwards the manager's source flow for that key.
 */
package com.garmenix.project.domain.preference

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class BusinessScopedValueTransform(
    private val preferenceManager: AppPreferenceManagerImpl,
    private val globalKey: Preferences.Key<String>,
    private val defaultValue: String,
    private val prefix: String,
) {
    // Without a business id the global key is read, otherwise the business-scoped key.
    suspend fun FlowCollector<String>.transform(businessId: String) {
        // isBlank also treats whitespace-only ids as missing.
        val flow = if (businessId.isBlank()) {
            preferenceManager.source.get(globalKey, defaultValue)
        } else {
            preferenceManager.source.get(
                preferenceManager.scopedStringKey(prefix, businessId),
                defaultValue,
            )
        }
        // Suspends until the chosen flow completes.
        emitAll(flow)
    }
}

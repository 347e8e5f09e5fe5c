/*
 * Returns an identifier for this install, generating a random UUID and saving it only when the
 * stored value is blank. The mutex serializes calls, so concurrent first calls cannot each save a
 * different id.
 */
package com.garmenix.project.domain.preference

import androidx.datastore.preferences.core.Preferences
import com.garmenix.project.sources.local.preference.PreferenceSource
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InstallIdProviderImpl(
    private val source: PreferenceSource,
) : InstallIdProvider {
    private val mutex = Mutex()

    override suspend fun installId(): String =
        mutex.withLock {
            // A missing key reads as blank here and takes the generate branch.
            val existing = source.get(INSTALL_ID, "").first()
            if (existing.isNotBlank()) {
                existing
            } else {
                val generated = Uuid.random().toString()
                source.save(INSTALL_ID, generated)
                generated
            }
        }

    private companion object {
        val INSTALL_ID: Preferences.Key<String> = PreferencesKeys.stringKey("install_id")
    }
}

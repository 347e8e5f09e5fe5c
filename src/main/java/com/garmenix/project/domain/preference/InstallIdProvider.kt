package com.garmenix.project.domain.preference

/**
 * Provides a stable identifier for the current app installation.
 *
 * The id is generated once on first call and persisted to
 * [com.garmenix.project.sources.local.preference.PreferenceSource].
 */
interface InstallIdProvider {
    /**
     * Returns the persisted id, creating and saving one on the first call.
     */
    suspend fun installId(): String
}

/*
 * Caches a second preferences DataStore, separate from the one in AppPreferences, for onboarding
 * data; it is built once under its own lock and then reused, so path lambdas passed on later calls
 * are ignored.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath

object OnboardingPreferences {
    private var dataStore: DataStore<Preferences>? = null
    private val lock = Any()

    fun getDataStore(producePath: () -> String): DataStore<Preferences> =
        synchronized(lock) {
            dataStore ?: PreferenceDataStoreFactory.createWithPath(
                produceFile = { producePath().toPath() },
            ).also { dataStore = it }
        }
}

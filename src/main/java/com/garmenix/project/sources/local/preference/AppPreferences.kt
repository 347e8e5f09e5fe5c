/*
 * Holds one process-wide preferences DataStore, created on the first getDataStore call under a
 * lock; later calls return that same instance and their path lambdas are never consulted.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath

object AppPreferences {
    private var dataStore: DataStore<Preferences>? = null
    private val lock = Any()

    fun getDataStore(producePath: () -> String): DataStore<Preferences> =
        synchronized(lock) {
            dataStore ?: PreferenceDataStoreFactory.createWithPath(
                produceFile = { producePath().toPath() },
            ).also { dataStore = it }
        }
}

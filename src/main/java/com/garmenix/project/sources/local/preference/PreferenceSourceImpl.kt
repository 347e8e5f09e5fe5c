/*
 * Maps each PreferenceSource call onto a single DataStore. Reads are flows mapped from
 * dataStore.data, so they emit again on every change to the file. Writes go through edit, which
 * applies each change as one read-modify-write transaction.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [PreferenceSource] over one DataStore file: the settings store, or the onboarding store when
 * registered under the "onboarding" qualifier.
 */
class PreferenceSourceImpl(
    private val dataStore: DataStore<Preferences>,
) : PreferenceSource {

    /** Emits null while the key is unset. */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getNullable(key: Preferences.Key<T>): Flow<T> =
        dataStore.data.map { preferences -> preferences[key] as T }

    /**
     * The default is used only when the key is absent; a stored value always wins.
     */
    override fun <T> get(key: Preferences.Key<T>, defaultValue: T): Flow<T> =
        dataStore.data.map { preferences -> preferences[key] ?: defaultValue }

    /**
     * Creates the entry or overwrites it.
     */
    override suspend fun <T> save(key: Preferences.Key<T>, value: T) {
        dataStore.edit { preferences -> preferences[key] = value }
    }

    /**
     * Has the same body as save.
     */
    override suspend fun <T> update(key: Preferences.Key<T>, value: T) {
        dataStore.edit { preferences -> preferences[key] = value }
    }

    /**
     * Removing a key that is not set leaves the file as it was.
     */
    override suspend fun <T> delete(key: Preferences.Key<T>) {
        dataStore.edit { preferences -> preferences.remove(key) }
    }

    /**
     * Clears every key in this DataStore file only; any other store registered under another
     * qualifier is not touched.
     */
    override suspend fun clear() {
        dataStore.edit { preferences -> preferences.clear() }
    }

    /**
     * For example, the predicate { it.startsWith("draft_") } removes every key whose name begins
     * with "draft_". Because filter first copies the matching keys into a list, the removals do
     * not change the map while it is being iterated.
     */
    override suspend fun clearMatching(predicate: (String) -> Boolean) {
        dataStore.edit { preferences ->
            preferences.asMap().keys
                .filter { predicate(it.name) }
                .forEach { preferences.remove(it) }
        }
    }
}

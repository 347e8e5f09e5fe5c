/*
 * Declares a typed preference store keyed by DataStore Preferences keys: reads come back as Flows,
 * either bare or with a default, while save, update, delete, clear and predicate-based clearing
 * are suspend calls.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

interface PreferenceSource {
    fun <T> getNullable(key: Preferences.Key<T>): Flow<T>

    fun <T> get(
        key: Preferences.Key<T>,
        defaultValue: T,
    ): Flow<T>

    suspend fun <T> save(
        key: Preferences.Key<T>,
        value: T,
    )

    suspend fun <T> update(
        key: Preferences.Key<T>,
        value: T,
    )

    suspend fun <T> delete(key: Preferences.Key<T>)

    suspend fun clear()

    suspend fun clearMatching(predicate: (String) -> Boolean)
}

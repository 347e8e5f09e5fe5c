/*
 * Wraps DataStore's typed key factories so that callers build Preferences.Key values in one place.
 * Each function returns a key tied to the given name and value type.
 */
package com.garmenix.project.domain.preference

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** DataStore's key factories under the names their JVM facade gives them. */
internal object PreferencesKeys {
    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)
    fun booleanKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)
    fun intKey(name: String): Preferences.Key<Int> = intPreferencesKey(name)
    fun longKey(name: String): Preferences.Key<Long> = longPreferencesKey(name)
}

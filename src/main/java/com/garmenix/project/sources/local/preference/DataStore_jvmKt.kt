/*
 * Resolves the settings file inside a .ora folder in the user's home directory, creating the
 * folder if it is missing, and gets the shared DataStore from AppPreferences.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import java.io.File

fun createDataStore(context: Any? = null): DataStore<Preferences> {
    val userHome = System.getProperty("user.home")
    val oraDir = File(userHome, ".ora")
    if (!oraDir.exists()) {
        oraDir.mkdirs()
    }
    val datastorePath = File(oraDir, DATASTORE_FILENAME).absolutePath
    return AppPreferences.getDataStore { datastorePath }
}

/*
 * Works like createDataStore but for the onboarding file: it builds the file's absolute path under
 * .ora in the user's home, creating the folder when absent, and fetches the OnboardingPreferences
 * store.
 */
package com.garmenix.project.sources.local.preference

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import java.io.File

fun createOnboardingDataStore(context: Any? = null): DataStore<Preferences> {
    val userHome = System.getProperty("user.home")
    val oraDir = File(userHome, ".ora")
    if (!oraDir.exists()) {
        oraDir.mkdirs()
    }
    val datastorePath = File(oraDir, ONBOARDING_DATASTORE_FILENAME).absolutePath
    return OnboardingPreferences.getDataStore { datastorePath }
}

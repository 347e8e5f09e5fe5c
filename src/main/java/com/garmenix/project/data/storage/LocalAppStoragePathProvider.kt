package com.garmenix.project.data.storage

import java.io.File

/**
 * Provides the canonical local storage root for the desktop application.
 *
 * Linux, macOS, and Windows should all resolve to `$HOME/.ora`.
 */
internal object LocalAppStoragePathProvider {
    fun baseDirectory(): String {
        val appDirectory = File(System.getProperty("user.home"), ".ora")
        // Checked on every call; mkdirs creates missing parents, and its failure goes unreported.
        if (!appDirectory.exists()) {
            appDirectory.mkdirs()
        }
        return appDirectory.absolutePath
    }
}

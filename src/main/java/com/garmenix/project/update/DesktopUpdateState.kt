/*
 * This immutable snapshot of update progress is what the manager's StateFlow exposes.
 */
package com.garmenix.project.update

/**
 * Every field has a default, so DesktopUpdateState() is Idle, with the app's version and no
 * prompts showing.
 */
data class DesktopUpdateState(
    val currentVersion: String = DesktopAppInfo.versionName,
    val latestVersion: String? = null,
    val status: DesktopUpdateStatus = DesktopUpdateStatus.Idle,
    val releaseNotes: String? = null,
    val mandatory: Boolean = false,
    val downloadProgress: Float? = null,
    val downloadedFilePath: String? = null,
    val errorMessage: String? = null,
    val showPrompt: Boolean = false,
    val showFailurePrompt: Boolean = false,
    // True once an install handoff has started.
    val installing: Boolean = false,
)

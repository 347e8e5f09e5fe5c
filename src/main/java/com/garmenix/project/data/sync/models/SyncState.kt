/*
 * Immutable sync status snapshot; every field has a default, so SyncState() means not running,
 * zero progress, no error.
 */
package com.garmenix.project.data.sync.models

data class SyncState(
    val isBlockingBootstrapSync: Boolean = false,
    val isRunning: Boolean = false,
    val progress: Float = 0f,
    val message: String = "Preparing sync...",
    val errorMessage: String? = null,
    val canContinueOffline: Boolean = false,
    val verificationDetails: List<String> = emptyList(),
)

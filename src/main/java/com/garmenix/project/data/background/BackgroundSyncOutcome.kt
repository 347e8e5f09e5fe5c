/*
 * Stages of a sync run as published in `BackgroundSyncState.outcome`.
 */
package com.garmenix.project.data.background

enum class BackgroundSyncOutcome {
    IDLE,
    RUNNING,
    SUCCESS,
    FAILED
}

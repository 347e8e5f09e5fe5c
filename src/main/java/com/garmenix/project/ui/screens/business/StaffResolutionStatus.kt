/*
 * Tracks staff resolution as idle, in progress or failed.
 */
package com.garmenix.project.ui.screens.business

enum class StaffResolutionStatus {
    IDLE,
    RESOLVING,
    FAILED
}

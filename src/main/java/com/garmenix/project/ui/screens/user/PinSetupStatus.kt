/*
 * Four status values, Idle through Failed, with no data or behaviour attached.
 */
package com.garmenix.project.ui.screens.user

enum class PinSetupStatus {
    Idle,
    Saving,
    Saved,
    Failed
}

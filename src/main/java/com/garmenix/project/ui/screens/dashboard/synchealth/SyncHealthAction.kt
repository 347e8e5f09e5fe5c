/*
 * Actions for the sync health model: observe one business, retry stuck changes, or clear the
 * event.
 */
package com.garmenix.project.ui.screens.dashboard.synchealth

import com.garmenix.project.ui.utils.UiAction

sealed interface SyncHealthAction : UiAction {
    data class Observe(val businessId: String) : SyncHealthAction

    data object RetryNow : SyncHealthAction

    data object ConsumeEvent : SyncHealthAction
}

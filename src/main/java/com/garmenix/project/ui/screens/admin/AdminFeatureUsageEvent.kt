/*
 * One-shot events for feature usage; the only kind declared carries a snackbar message.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.ui.utils.UiEvent

sealed interface AdminFeatureUsageEvent : UiEvent {
    data class ShowSnackbar(val message: String) : AdminFeatureUsageEvent
}

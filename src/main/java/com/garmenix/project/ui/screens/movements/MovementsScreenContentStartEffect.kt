/*
 * Starts the movements screen model once both the business id and the user id are known.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun movementsStartEffect(
    businessId: String?,
    userId: String?,
    screenModel: MovementsScreenModel,
    isOwner: Boolean,
    screen: MovementsScreen,
    launchHandled: MutableState<Boolean>,
    state: State<MovementsUiState>,
) {
    // Keyed on both ids, so it reruns whenever either one changes; while either is null nothing is
    // sent, and the start waits until both are present.
    LaunchedEffect(businessId, userId) {
        if (businessId != null && userId != null) {
            screenModel.onAction(
                MovementsAction.Start(
                    businessId,
                    userId,
                    isOwner,
                    // once the launch was handled, keep the currently selected filter
                    if (launchHandled.value) state.value.filter else screen.initialFilter,
                ),
            )
        }
    }
}

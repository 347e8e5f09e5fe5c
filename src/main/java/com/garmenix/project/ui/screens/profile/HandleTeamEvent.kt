/*
 * Reacts to the pending team event in teamState. Message events show a snackbar with the matching
 * error flag. A successful member add also closes the add-member dialog, and leaving the business
 * logs the user out. Each handled event is then consumed.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamEvent
import com.garmenix.project.ui.screens.team.TeamScreenModel
import com.garmenix.project.ui.screens.team.TeamUiState

@Suppress("CyclomaticComplexMethod")
internal suspend fun handleTeamEvent(
    snackbarHostState: SnackbarHostState,
    teamScreenModel: TeamScreenModel,
    authenticationScreenModel: AuthenticationScreenModel,
    teamState: State<TeamUiState>,
    isSnackbarError: MutableState<Boolean>,
    addMemberOpen: MutableState<Boolean>
) {
    // Each snackbar event is consumed after the suspending showSnackbar call, which waits until
    // the snackbar is dismissed; consuming first would cancel this effect and the snackbar.
    when (val event = teamState.value.event) {
        is TeamEvent.ShowSnackbar -> {
            // The flag is written before showing, so whatever styles the snackbar reads the right
            // error state for this message.
            isSnackbarError.value = event.isError
            // Dismissing any visible snackbar lets this one appear at once instead of waiting
            // behind it in the host state's queue.
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar(event.message)
            teamScreenModel.onAction(TeamAction.ConsumeEvent)
        }

        is TeamEvent.MemberAdded -> {
            // The add-member dialog closes before the success message, because showSnackbar
            // suspends until that snackbar is dismissed.
            addMemberOpen.value = false
            // A member add always counts as a success, so the error flag is cleared here.
            isSnackbarError.value = false
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar(event.message)
            teamScreenModel.onAction(TeamAction.ConsumeEvent)
        }

        // Neither call here suspends, so consuming the event first does not stop the logout action
        // from running.
        TeamEvent.LeftBusiness -> {
            teamScreenModel.onAction(TeamAction.ConsumeEvent)
            authenticationScreenModel.onAction(AuthenticationAction.LogOutAnyway)
        }

        // With no pending event there is nothing to show or consume.
        null -> Unit
    }
}

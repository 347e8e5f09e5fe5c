/*
 * Holds the feedback form state and reduces each FeedbackAction into it. Submit checks that a
 * rating was chosen, then calls the repository in screenModelScope and records either success or a
 * friendly error message.
 */
package com.garmenix.project.ui.screens.feedback

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.repositories.FeedbackRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import com.garmenix.project.ui.utils.UiEvent
import kotlinx.coroutines.launch

class FeedbackScreenModel(private val repository: FeedbackRepository) : BaseScreenModel<FeedbackUiState, FeedbackAction, UiEvent>() {

    override fun initState(): FeedbackUiState = FeedbackUiState()

    override fun onAction(action: FeedbackAction) {
        when (action) {
            is FeedbackAction.SetRating -> updateState { it.copy(rating = action.rating) }
            is FeedbackAction.UpdateMessage -> updateState { it.copy(message = action.message) }
            FeedbackAction.Submit -> submit()
            FeedbackAction.Reset -> updateState { FeedbackUiState() }
        }
    }

    private fun submit() {
        // The message is trimmed and may end up empty; only the rating is required.
        val message = state.value.message.trim()
        // Rating 0 means none was chosen: mark the attempt so the sheet shows its prompt, and make
        // no request.
        if (state.value.rating == 0) {
            updateState { it.copy(hasSubmitAttempt = true) }
            return
        }
        screenModelScope.launch {
            // Clearing error here hides an earlier failure while the retry runs.
            updateState { it.copy(isSubmitting = true, error = null, hasSubmitAttempt = true) }
            // The category is always the fixed string "OTHER", and the rating is read from state
            // when the call starts, while the message was captured before launch.
            when (
                val result = repository.submitFeedback(
                    "OTHER",
                    message,
                    state.value.rating
                )
            ) {
                is DataResult.Success -> updateState { it.copy(isSubmitting = false, hasSubmitted = true) }
                is DataResult.Error -> updateState {
                    it.copy(isSubmitting = false, error = friendlyErrorMessage(result.message))
                }
            }
        }
    }
}

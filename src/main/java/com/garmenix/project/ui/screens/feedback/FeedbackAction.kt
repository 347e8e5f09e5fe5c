/*
 * Defines the user intents the feedback sheet sends to the model: set rating, edit message, submit
 * and reset.
 */
package com.garmenix.project.ui.screens.feedback

import com.garmenix.project.ui.utils.UiAction

sealed interface FeedbackAction : UiAction {
    data class SetRating(val rating: Int) : FeedbackAction
    data class UpdateMessage(val message: String) : FeedbackAction
    data object Submit : FeedbackAction
    data object Reset : FeedbackAction
}

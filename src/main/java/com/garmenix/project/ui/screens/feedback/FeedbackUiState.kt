/*
 * Immutable form snapshot; the defaults give an unrated, empty, idle form, which Reset restores.
 */
package com.garmenix.project.ui.screens.feedback

import com.garmenix.project.ui.utils.UiState

data class FeedbackUiState(
    val rating: Int = 0,
    val message: String = "",
    val isSubmitting: Boolean = false,
    val hasSubmitted: Boolean = false,
    val hasSubmitAttempt: Boolean = false,
    val error: String? = null
) : UiState

/*
 * An immutable snapshot of the help-tips screen. A fresh instance starts loading, with tips
 * enabled, no user and no screens.
 */
package com.garmenix.project.ui.screens.helptips

import com.garmenix.project.ui.utils.UiState

data class HelpTipsUiState(
    val userId: String? = null,
    val isLoading: Boolean = true,
    val tipsEnabled: Boolean = true,
    val screens: List<HelpTipsScreenStatus> = emptyList(),
    val event: HelpTipsEvent? = null
) : UiState

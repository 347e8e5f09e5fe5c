package com.garmenix.project.ui.screens.dashboard.whatsnew

import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.WhatsNewEntryDomain
import com.garmenix.project.ui.utils.UiState

/**
 * [hasChecked] marks that the one-time lookup has been started.
 *
 * [updates] are the unseen changelog entries; they are all marked seen on dismiss.
 *
 * [tip] is the next feature tip from [com.garmenix.project.domain.usecases.FeatureTipUseCase], or
 * null when none is due.
 *
 * [event] carries a one-shot navigation request out of [WhatsNewScreenModel.onAction]; it is
 * cleared by [WhatsNewAction.ConsumeEvent].
 */
data class WhatsNewUiState(
    val hasChecked: Boolean = false,
    val updates: List<WhatsNewEntryDomain> = emptyList(),
    val tip: FeatureTipDomain? = null,
    val event: WhatsNewEvent? = null,
) : UiState

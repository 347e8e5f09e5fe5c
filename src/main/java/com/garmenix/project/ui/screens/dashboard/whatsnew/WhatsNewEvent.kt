/*
 * Sealed UiEvent outputs. OpenFeature carries a FeatureTipAction that featureTipDestination can
 * map to a screen, and OpenChangelog carries nothing.
 */
package com.garmenix.project.ui.screens.dashboard.whatsnew

import com.garmenix.project.domain.models.FeatureTipAction
import com.garmenix.project.ui.utils.UiEvent

sealed interface WhatsNewEvent : UiEvent {
    data class OpenFeature(val action: FeatureTipAction) : WhatsNewEvent
    data object OpenChangelog : WhatsNewEvent
}

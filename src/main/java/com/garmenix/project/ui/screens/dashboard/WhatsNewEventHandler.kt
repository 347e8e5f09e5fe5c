/*
 * Reacts to the one-shot event held in the what's-new UI state. It opens the changelog page or
 * pushes a feature destination on the root navigator. It then sends ConsumeEvent to the screen
 * model.
 */
package com.garmenix.project.ui.screens.dashboard

import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewAction
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewEvent
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewScreenModel
import com.garmenix.project.ui.screens.dashboard.whatsnew.WhatsNewUiState
import com.garmenix.project.ui.screens.dashboard.whatsnew.featureTipDestination
import com.garmenix.project.ui.utils.AppWebUrls
import kotlinx.coroutines.CoroutineScope

private class WhatsNewEventHandler(
    private val uriHandler: UriHandler,
    private val whatsNewScreenModel: WhatsNewScreenModel,
    private val whatsNewStateDelegate: State<WhatsNewUiState>,
    private val rootNavigator: Navigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (val event = whatsNewStateDelegate.value.event) {
            WhatsNewEvent.OpenChangelog -> {
                // Trailing slashes are stripped first so that a base URL ending in '/' does not
                // yield a doubled slash before changelog.
                uriHandler.openUri("${AppWebUrls.siteUrl.trimEnd('/')}/changelog")
                whatsNewScreenModel.onAction(WhatsNewAction.ConsumeEvent)
            }
            is WhatsNewEvent.OpenFeature -> {
                // If no destination maps to the action, nothing is pushed, but the event is still
                // consumed below.
                featureTipDestination(event.action)?.let { destination ->
                    rootNavigator.push(destination)
                }
                whatsNewScreenModel.onAction(WhatsNewAction.ConsumeEvent)
            }
            // With no pending event nothing happens and no ConsumeEvent is sent.
            null -> Unit
        }
    }
}

/*
 * Defines the actions the restock preview screen sends to its screen model, from seeding the
 * request to the buttons on the post-save sheet.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface RestockPreviewAction : UiAction {
    data class SetRequest(val request: RestockRequestDomain) : RestockPreviewAction
    data object Save : RestockPreviewAction
    data object Share : RestockPreviewAction
    data object PrintOrSave : RestockPreviewAction
    data object Done : RestockPreviewAction
    /**
     * Sent after the screen has acted on an event.
     */
    data object ConsumeEvent : RestockPreviewAction
}

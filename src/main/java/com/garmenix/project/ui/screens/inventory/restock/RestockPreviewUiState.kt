/*
 * Immutable state for a restock preview screen: an optional request and branding, busy and saved
 * flags, and at most one pending event.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiState

data class RestockPreviewUiState(
    val request: RestockRequestDomain? = null,
    val branding: RestockDocumentBranding? = null,
    val isBusy: Boolean = false,
    val isSaved: Boolean = false,
    val event: RestockPreviewEvent? = null
) : UiState

/*
 * Screen state for receiving a restock request: loading and saving flags, the request with its
 * lines, read-only mode, an error and a pending event.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiState

data class RestockReceivingUiState(
    val isLoading: Boolean = false,
    val request: RestockRequestDomain? = null,
    val lines: List<RestockReceivingLineUiItem> = emptyList(),
    val isReadOnly: Boolean = false,
    val isSaving: Boolean = false,
    val error: String? = null,
    val event: RestockReceivingEvent? = null,
) : UiState

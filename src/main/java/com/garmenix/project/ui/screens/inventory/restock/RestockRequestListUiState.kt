/*
 * Immutable screen state that the screen model copies on each update; event stays set until
 * consumed.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.ui.utils.UiState

data class RestockRequestListUiState(
    val isLoading: Boolean = false,
    val requests: List<RestockRequestDomain> = emptyList(),
    val error: String? = null,
    val event: RestockRequestListEvent? = null
) : UiState

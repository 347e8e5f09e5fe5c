/*
 * Defines the immutable state of the raw material screen, which changes only by replacing it
 * through copy; every field has a default, so an empty constructor gives an idle state with no
 * error.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.utils.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * rawMaterialsList holds a Flow rather than a list, and defaults to a flow that emits one empty
 * list.
 */
data class RawMaterialUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val dismissAfterSave: Boolean = false,
    val rawMaterialsList: Flow<List<RawMaterialDomain>> = flowOf(emptyList()),
    val rawMaterialObserved: RawMaterialDomain? = null,
    val error: String? = null,
    val browserPreferences: RawMaterialBrowserPreferences = RawMaterialBrowserPreferences(),
    val event: RawMaterialEvent? = null,
) : UiState

package com.garmenix.project.ui.screens.customers.regular

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.utils.UiState

/**
 * UI state for the regular-order editor.
 */
data class RegularOrderEditorUiState(
    val isOpen: Boolean = false,
    val customer: CustomerDomain? = null,
    val existing: RegularOrderDomain? = null,
    val items: List<RegularOrderItemDomain> = emptyList(),
    val frequency: RegularOrderFrequency = RegularOrderFrequency.WEEKLY,
    val dueAction: RegularOrderDueAction = RegularOrderDueAction.REMIND,
    val products: List<ProductDomain> = emptyList(),
    val isPickerOpen: Boolean = false,
    val pickerQuery: String = "",
    val pickerMatches: List<ProductDomain> = emptyList(),
    val isSaving: Boolean = false,
    val event: RegularOrderEditorEvent? = null,
) : UiState

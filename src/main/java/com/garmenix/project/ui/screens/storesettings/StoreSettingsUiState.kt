/*
 * Holds the store settings screen's state as one immutable snapshot that implements UiState,
 * covering the business, the chosen section, return policy editing, the product lists with a
 * search query, the quick look flags and an optional event.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.utils.UiState

/**
 * The defaults describe the first frame: isLoading starts true, no business or section is set,
 * returnMode is NONE, and every collection and the query start empty. savedPolicy and rulesDraft
 * are separate fields, as are products and visibleProducts, and updates are made through copy.
 */
data class StoreSettingsUiState(
    val businessId: String? = null,
    val businessType: BusinessType? = null,
    val selectedSection: StoreSettingsSection? = null,
    val isLoading: Boolean = true,
    val savedPolicy: ReturnPolicyDomain = ReturnPolicyDomain(),
    val returnMode: ReturnPolicyMode = ReturnPolicyMode.NONE,
    val returnProductIds: Set<String> = emptySet(),
    val rulesDraft: ReturnPolicyDomain = ReturnPolicyDomain(),
    val products: List<ProductDomain> = emptyList(),
    val visibleProducts: List<ProductDomain> = emptyList(),
    val productQuery: String = "",
    val hasReturnChanges: Boolean = false,
    val isSavingReturns: Boolean = false,
    val isQuickLookEnabled: Boolean = false,
    val showQuickLookInfo: Boolean = false,
    val event: StoreSettingsEvent? = null
) : UiState

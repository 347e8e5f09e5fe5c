package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.business.BusinessUiState

/**
 * Loads the store settings for the current business, if one is selected.
 */
internal fun StoreSettingsLoadBusiness(
    businessState: State<BusinessUiState>,
    screenModel: StoreSettingsScreenModel,
    activeBusiness: State<BusinessDomain?>,
) {
    // With no business selected, no load action is sent.
    val businessId = businessState.value.businessId ?: return
    // The business type is null when there is no active business.
    screenModel.onAction(StoreSettingsAction.Load(businessId, activeBusiness.value?.businessType))
}

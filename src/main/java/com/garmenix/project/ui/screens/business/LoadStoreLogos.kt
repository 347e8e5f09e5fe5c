/*
 * Asks the store logo screen model to load logos for all current business ids in one action.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel

internal suspend fun loadStoreLogos(
    storeLogoScreenModel: StoreLogoScreenModel,
    businessState: State<BusinessUiState>
) {
    val businessIds = businessState.value.businesses.map { it.businessId }
    // Only lists of two or more ids trigger a load, so zero or one business sends nothing.
    if (businessIds.size > 1) storeLogoScreenModel.onAction(StoreLogoAction.Load(null, businessIds))
}

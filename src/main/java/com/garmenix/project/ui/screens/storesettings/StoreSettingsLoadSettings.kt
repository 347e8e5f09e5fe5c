/*
 * Sends a Load action to both the customer settings and receipt branding screen models for the
 * selected business, and does nothing for either when no business is selected.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsAction
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingAction
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel

/**
 * Loads customer and receipt settings for the current business, if one is selected.
 */
internal fun StoreSettingsLoadSettings(
    businessState: State<BusinessUiState>,
    customerSettingsScreenModel: CustomerSettingsScreenModel,
    receiptBrandingScreenModel: ReceiptBrandingScreenModel,
) {
    // Reads the id once, so both Load actions below carry the same value even if the state changes
    // meanwhile.
    val businessId = businessState.value.businessId ?: return
    customerSettingsScreenModel.onAction(CustomerSettingsAction.Load(businessId))
    receiptBrandingScreenModel.onAction(ReceiptBrandingAction.Load(businessId))
}

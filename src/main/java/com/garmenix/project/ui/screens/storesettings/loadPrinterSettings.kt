/*
 * Asks the printer settings screen model to load settings for the current business, passing that
 * business's id and the active business's name.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.State

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsAction
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel

private fun loadPrinterSettings(
    businessState: State<BusinessUiState>,
    printerSettingsScreenModel: PrinterSettingsScreenModel,
    activeBusiness: State<BusinessDomain?>
) {
    val businessId = businessState.value.businessId
    // Without a business id, nothing is loaded.
    if (businessId != null) {
        // If there is no active business, an empty name is passed rather than skipping the load.
        printerSettingsScreenModel.onAction(
            PrinterSettingsAction.Load(
                businessId,
                activeBusiness.value?.name ?: ""
            )
        )
    }
}

/*
 * Chooses the composable for one store settings section and passes it the matching state and
 * callbacks. Returns and catalog read the shared StoreSettingsUiState and report through onAction,
 * while receipts, printer and customers take their own state and handlers from the sections
 * bundle. Colors, isDesktop and modifier pass unchanged to every branch.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garmenix.project.ui.screens.storesettings.catalog.CatalogSettingsSection
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsSection
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsSection
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingSection
import com.garmenix.project.ui.screens.storesettings.returns.ReturnsSettingsSection
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun StoreSettingsSectionBody(
    section: StoreSettingsSection,
    state: StoreSettingsUiState,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (StoreSettingsAction) -> Unit,
    onSaveReturns: () -> Unit,
    sections: StoreSettingsSectionModels,
    modifier: Modifier = Modifier,
) {
    // Only one section is composed per call, so switching section drops the previous branch from
    // composition.
    when (section) {
        // Returns has no state of its own here: it reads the whole screen state and saves through
        // onSaveReturns, not through sections.
        StoreSettingsSection.RETURNS -> ReturnsSettingsSection(
            state = state,
            colors = colors,
            isDesktop = isDesktop,
            onAction = onAction,
            onSave = onSaveReturns,
            modifier = modifier,
        )

        // Besides its own state, receipts gets sections.previewBusiness as business, and saves
        // through sections.onSaveReceipts.
        StoreSettingsSection.RECEIPTS -> ReceiptBrandingSection(
            state = sections.receipts,
            business = sections.previewBusiness,
            colors = colors,
            isDesktop = isDesktop,
            onAction = sections.onReceiptsAction,
            onSave = sections.onSaveReceipts,
            modifier = modifier,
        )

        // Printer, like catalog, gets no onSave callback; its changes go only through
        // sections.onPrinterAction.
        StoreSettingsSection.PRINTER -> PrinterSettingsSection(
            state = sections.printer,
            colors = colors,
            isDesktop = isDesktop,
            onAction = sections.onPrinterAction,
            modifier = modifier,
        )

        // Catalog uses the screen-wide state and onAction, as returns does.
        StoreSettingsSection.CATALOG -> CatalogSettingsSection(
            state = state,
            colors = colors,
            isDesktop = isDesktop,
            onAction = onAction,
            modifier = modifier,
        )

        // Customers follows the receipts pattern: state, action handler and save callback all come
        // from sections.
        StoreSettingsSection.CUSTOMERS -> CustomerSettingsSection(
            state = sections.customers,
            colors = colors,
            isDesktop = isDesktop,
            onAction = sections.onCustomersAction,
            onSave = sections.onSaveCustomers,
            modifier = modifier,
        )
    }
}

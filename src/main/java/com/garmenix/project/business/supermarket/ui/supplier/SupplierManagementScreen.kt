/*
 * Shows the supplier list for the current business and records a view of the suppliers screen.
 * State is read from two Koin-provided screen models: the business model supplies the business ID
 * and the supplier model holds the list and dialog flags. Once an ID is known, suppliers are
 * loaded, and list actions are forwarded to the supplier model. That model's flags decide whether
 * the add/edit dialog appears, and the dialog's save and dismiss actions go back to it.
 */
package com.garmenix.project.business.supermarket.ui.supplier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel

class SupplierManagementScreen : Screen {
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.SUPPLIERS)
        val navigator = LocalNavigator.currentOrThrow
        val screenModel = koinScreenModel<SupplierManagementScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()

        val state by screenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()

        // Load suppliers when business ID is available
        LaunchedEffect(businessState.businessId) {
            // The effect restarts whenever the business ID changes, so suppliers reload for a new
            // business; a null ID loads nothing.
            businessState.businessId?.let { businessId ->
                screenModel.loadSuppliers(businessId)
            }
        }

        // Edit first selects the supplier and then raises the edit flag, so the dialog reads that
        // supplier as state.selectedSupplier.
        SupplierManagementContent(
            suppliers = state.suppliers,
            onAddSupplier = { screenModel.showAddDialog() },
            onEditSupplier = { supplier ->
                screenModel.selectSupplier(supplier)
                screenModel.showEditDialog()
            },
            onDeleteSupplier = { supplier -> screenModel.deleteSupplier(supplier) },
            onSupplierClick = { supplier -> screenModel.onSupplierClick(supplier) },
            onBackClick = { navigator.pop() }
        )

        // Show add/edit dialog
        if (state.showAddDialog || state.showEditDialog) {
            // If both flags are set, edit wins and the selected supplier is passed; in add mode
            // the dialog gets null.
            val supplier = if (state.showEditDialog) state.selectedSupplier else null
            val businessId = businessState.businessId

            // While the business ID is null, no dialog is drawn, even when a dialog flag is set.
            if (businessId != null) {
                AddEditSupplierDialog(
                    supplier = supplier,
                    businessId = businessId,
                    onDismiss = { screenModel.hideDialogs() },
                    onSave = { supplierToSave ->
                        screenModel.saveSupplier(supplierToSave)
                    },
                )
            }
        }
    }
}

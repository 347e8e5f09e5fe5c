/*
 * Shows the add-service form in a modal bottom sheet and connects its manage-services action to
 * inventory navigation. The services, target items and starting draft pass unchanged to
 * AddServiceSheetContent, which reports back through onSave and onDismiss. Managing services
 * closes the sheet, asks the inventory intent router to open the service type, and then makes
 * InventoryTab the current tab.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.theme.oraSemanticColors
import org.koin.compose.koinInject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddServiceSheet(
    services: List<ProductDomain>,
    targetItems: List<OrderItemDomain>,
    initialDraft: ServiceDraft,
    onDismiss: () -> Unit,
    onSave: (ServiceDraft) -> Unit
) {
    val colors = oraSemanticColors()
    val tabNavigator = LocalTabNavigator.current
    val inventoryTabIntentRouter = koinInject<InventoryTabIntentRouter>()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = colors.card
    ) {
        // In the manage-services path, onDismiss runs first, so the sheet is closed before the
        // router request and the tab switch.
        AddServiceSheetContent(
            services = services,
            targetItems = targetItems,
            initialDraft = initialDraft,
            onDismiss = onDismiss,
            onSave = onSave,
            onManageServices = {
                onDismiss()
                inventoryTabIntentRouter.requestOpen(InventoryType.SERVICE)
                tabNavigator.current = InventoryTab
            }
        )
    }
}

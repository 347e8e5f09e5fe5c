/*
 * Renders the inventory screen's tab row, which switches between products, an optional
 * raw-materials tab and services. The caller owns the selected InventoryType and gets every change
 * through onTypeChange. The highlighted index is worked out from that type and the business type,
 * so it must follow the order in which the tabs are emitted below.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.utils.usesRawMaterials
import com.garmenix.project.ui.screens.onboarding.INVENTORY_SERVICES_TAB_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

@Composable
fun HeaderSection(
    selectedType: InventoryType,
    onTypeChange: (InventoryType) -> Unit,
    businessType: BusinessType
) {
    // This flag decides whether the middle tab exists, and so shifts the index of the Services
    // tab.
    val showRawMaterials = businessType.usesRawMaterials()

    // Define dynamic labels based on business logic
    val mainTabLabel = when (businessType) {
        // The when has no else branch, so it compiles only while these branches cover every
        // BusinessType.
        BusinessType.RestaurantStore -> "Menu Items"
        BusinessType.ManufacturingStore -> "Products"
        BusinessType.SalesStore -> "Products"
        BusinessType.Supermarket -> "Products"
        BusinessType.Warehouse -> "Products"
        BusinessType.Pharmacy -> "Products"
    }


    // Determine which index is currently selected; indices follow the tab display order
    val selectedIndex = when {
        selectedType == InventoryType.PRODUCT_ITEM -> 0
        // With raw materials the tabs are products, raw materials and services, so SERVICE is
        // index 2. Without them it is index 1.
        selectedType == InventoryType.SERVICE -> if (showRawMaterials) 2 else 1
        // If RAW_MATERIAL is selected while that tab is hidden, this falls to else and highlights
        // the first tab.
        selectedType == InventoryType.RAW_MATERIAL && showRawMaterials -> 1
        else -> 0
    }

    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier,
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 0.dp
    ) {
        Tab(
            selected = selectedType == InventoryType.PRODUCT_ITEM,
            onClick = { onTypeChange(InventoryType.PRODUCT_ITEM) },
            text = { Text(mainTabLabel, style = MaterialTheme.typography.titleSmall) }
        )

        if (showRawMaterials) {
            Tab(
                selected = selectedType == InventoryType.RAW_MATERIAL,
                onClick = { onTypeChange(InventoryType.RAW_MATERIAL) },
                text = { Text("Raw Materials", style = MaterialTheme.typography.titleSmall) }
            )
        }

        // The tourTarget modifier lets the onboarding tour locate this tab.
        Tab(
            selected = selectedType == InventoryType.SERVICE,
            onClick = { onTypeChange(InventoryType.SERVICE) },
            modifier = Modifier.tourTarget(INVENTORY_SERVICES_TAB_TARGET),
            text = { Text("Services", style = MaterialTheme.typography.titleSmall) }
        )
    }
}

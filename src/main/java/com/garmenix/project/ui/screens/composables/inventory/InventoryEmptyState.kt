package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.InventoryType

// Shown when the selected type has nothing to list; hasItems tells "all filtered out" from "none yet".
@Composable
fun InventoryEmptyState(selectedType: InventoryType, hasItems: Boolean) {
    val noun = when (selectedType) {
        InventoryType.RAW_MATERIAL -> "raw materials"
        InventoryType.PRODUCT_ITEM -> "products"
        InventoryType.SERVICE -> "services"
        InventoryType.EXPENSE -> "expenses"
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (hasItems) "No $noun match the current filters" else "No $noun yet",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text = if (hasItems) "Clear the search or filters to see them again." else "Add one to get started.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

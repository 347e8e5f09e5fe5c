package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode

/** Title row of the item details sheet: back out of an edit section, or close the sheet. */
@Composable
internal fun ItemDetailsHeader(
    item: InventoryDomain,
    editMode: EditMode,
    onClose: () -> Unit,
    onBackFromEdit: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (editMode != EditMode.NONE) {
            IconButton(onClick = onBackFromEdit) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
        Text(
            text = item.name,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = "Close")
        }
    }
}

/** The item's details as plain label/value lines; blank values are left out. */
@Composable
internal fun ReadOnlyItemDetails(
    item: InventoryDomain,
    description: String,
    unit: String,
    reorderPoint: String,
    supplierName: String,
    businessType: BusinessType,
    categoryName: String?
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            "Category" to categoryName.orEmpty(),
            "Description" to description,
            "Unit" to unit,
            "Reorder point" to reorderPoint,
            "Supplier" to supplierName
        ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f)
                )
                Text(text = value, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/*
 * Draws one checkbox row of the returnable-product list. Whether the box is ticked is read from
 * the shared screen state. Every tap is sent upward as a ToggleReturnProduct action carrying the
 * product's id. The row never flips the box itself; the new tick shows only once the updated state
 * comes back.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.storesettings.StoreSettingsAction
import com.garmenix.project.ui.screens.storesettings.StoreSettingsUiState
import com.garmenix.project.ui.theme.OraSemanticColors

/** One product of the returnable list; a tap on the row or the box toggles it. */
@Composable
fun ProductReturnRow(
    product: ProductDomain,
    state: StoreSettingsUiState,
    colors: OraSemanticColors,
    onAction: (StoreSettingsAction) -> Unit,
) {
    // The row and the checkbox share this one lambda, so a tap on either sends exactly one toggle
    // for this product. The Boolean the checkbox offers is ignored, which is why the action is a
    // toggle rather than a set.
    val toggle = { onAction(StoreSettingsAction.ToggleReturnProduct(product.id)) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = toggle)
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Ticked means the product's id is in state.returnProductIds. An id that is missing from
        // that collection shows as unticked.
        Checkbox(checked = product.id in state.returnProductIds, onCheckedChange = { toggle() })
        Text(
            text = product.name,
            color = colors.text,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
    }
}

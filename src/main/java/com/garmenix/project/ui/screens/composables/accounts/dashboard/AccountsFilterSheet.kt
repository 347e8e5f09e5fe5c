/*
 * Renders the entries of the accounts filter menu inside a column: a product-flow section, a
 * searchable product section, and a clear-filters entry. Each entry reports its choice through a
 * callback on `ui` and then calls `close`, so making a choice also dismisses the menu. The search
 * text is local remembered state and only narrows which products are listed.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent

// Products shown at once; the rest is summarized below the list.
private const val MAX_MENU_PRODUCTS = 30

@Composable
fun ColumnScope.AccountsFilterMenuItems(
    ui: AccountsFilterMenuUi,
    close: () -> Unit,
) {
    // The query is held in remembered state here, not in `ui`, so it is kept across recompositions
    // but lost when these items leave composition.
    var query by remember { mutableStateOf("") }
    // A blank query keeps every product; otherwise the trimmed query is matched anywhere in the
    // label, ignoring case, so " shirt " matches "T-Shirt Blue".
    val filteredProducts = ui.products.filter { product ->
        query.isBlank() || product.label.contains(query.trim(), ignoreCase = true)
    }
    MenuSectionLabel("Product flow")
    // A null flow id means no flow filter, so this entry is selected whenever `selectedFlowId` is
    // null.
    MenuOptionItem(
        label = "All flows",
        selected = ui.selectedFlowId == null,
        onClick = {
            ui.onFlowSelected(null)
            close()
        },
    )
    ui.flows.forEach { flow ->
        MenuOptionItem(
            label = flow.label,
            selected = flow.id == ui.selectedFlowId,
            onClick = {
                ui.onFlowSelected(flow.id)
                close()
            },
        )
    }
    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
    MenuSectionLabel("Product")
    SearchFieldComponent(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        placeholder = "Search products",
    )
    MenuOptionItem(
        label = "All products",
        selected = ui.selectedProductId == null,
        onClick = {
            ui.onProductSelected(null)
            close()
        },
    )
    // Only the first MAX_MENU_PRODUCTS matches are rendered; a caption is passed only when it is
    // not blank.
    filteredProducts.take(MAX_MENU_PRODUCTS).forEach { product ->
        MenuOptionItem(
            label = product.label,
            selected = product.id == ui.selectedProductId,
            onClick = {
                ui.onProductSelected(product.id)
                close()
            },
            supporting = product.caption.takeIf { it.isNotBlank() },
        )
    }
    // With 45 matches, 30 are listed and this text reads "15 more".
    if (filteredProducts.size > MAX_MENU_PRODUCTS) {
        Text(
            "${filteredProducts.size - MAX_MENU_PRODUCTS} more · type to narrow",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Clear filters appears only while a flow or product filter is set; it calls `onReset` and
    // then closes the menu.
    if (ui.selectedFlowId != null || ui.selectedProductId != null) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
        MenuOptionItem(
            label = "Clear filters",
            selected = false,
            onClick = {
                ui.onReset()
                close()
            },
        )
    }
}

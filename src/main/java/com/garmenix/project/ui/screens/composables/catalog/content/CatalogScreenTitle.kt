/*
 * Renders the catalog screen's header as a vertical stack: a bold one-line title chosen by
 * business type, then optional status lines. The compact top bar shows only the title and the
 * optional sales-cap line. The full layout also inserts an icon row with the active-order count
 * between them. All text is kept to a single ellipsized line so the header height stays
 * predictable inside a collapsing top bar.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType

/**
 * activeOrdersCount is read only in the non-compact branch, so changing it has no visible effect
 * while isCompactTopBar is true.
 */
@Composable
fun CatalogScreenTitle(
    businessType: BusinessType,
    isCompactTopBar: Boolean,
    activeOrdersCount: Int,
    salesCapText: String?
) {
    // The two branches differ in title size (headlineSmall versus headlineMedium) and in whether
    // the orders row appears.
    if (isCompactTopBar) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = getScreenTitle(businessType),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // Only null hides this line; an empty string still adds a Text to the column.
            if (salesCapText != null) {
                Text(
                    text = salesCapText,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    } else {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = getScreenTitle(businessType),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Because padding follows size, the 4dp end gap is taken from inside the 20dp box,
                // leaving the icon 16dp wide plus the gap.
                Icon(
                    imageVector = Icons.Outlined.PeopleOutline,
                    contentDescription = "Active orders",
                    modifier = Modifier
                        .size(20.dp)
                        .padding(end = 4.dp)
                )
                // The count selects the singular or plural noun: 1 gives "1 Active Order", while 0
                // or 3 give "0 Active Orders" and "3 Active Orders".
                Text(
                    text = "$activeOrdersCount Active ${if (activeOrdersCount == 1) "Order" else "Orders"}",
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            if (salesCapText != null) {
                Text(
                    text = salesCapText,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * The when is an expression with no else branch, so any new BusinessType case must be mapped here
 * before the code compiles.
 */
private fun getScreenTitle(businessType: BusinessType): String {
    return when (businessType) {
        BusinessType.SalesStore -> "Catalog"
        BusinessType.ManufacturingStore -> "Products"
        BusinessType.Warehouse -> "Catalog"
        BusinessType.Supermarket -> "Catalog"
        BusinessType.RestaurantStore -> "Menu"
        BusinessType.Pharmacy -> "Catalog"
    }
}

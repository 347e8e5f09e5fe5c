/*
 * Renders a rounded, bordered pill that shows the current sort's label and a down arrow, and opens
 * a dropdown of sort options when tapped. The open or closed state lives inside this composable.
 * Picking an option reports it through onSort and closes the menu, while dismissing the menu
 * closes it with no callback. The caller owns the selected sort and must pass the new value back
 * for the label and the marked item to change.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSort
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
internal fun ProductInsightsSortButton(
    sort: ProductInsightsSort,
    options: List<ProductInsightsSort>,
    onSort: (ProductInsightsSort) -> Unit,
) {
    val colors = oraSemanticColors()
    // Held with remember so it survives recomposition. It starts closed and resets if the button
    // leaves composition.
    var open by remember { mutableStateOf(false) }

    // Putting the pill and the menu in one Box anchors the dropdown to the pill's top-start
    // corner.
    Box(contentAlignment = Alignment.TopStart) {
        Surface(
            onClick = { open = true },
            modifier = Modifier.height(40.dp),
            shape = RoundedCornerShape(12.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.cardBorder),
        ) {
            Row(
                modifier = Modifier.padding(start = 12.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = sort.label,
                    color = colors.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The arrow has no content description, so accessibility services read only the
                // label text.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.caption,
                )
            }
        }
        MoneyDropdownMenu(
            expanded = open,
            onDismiss = { open = false },
        ) {
            MenuSectionLabel("Sort by")
            // Each option is marked as selected when it equals the current sort by ==. If sort is
            // not among options, no item is marked.
            options.forEach { option ->
                MenuOptionItem(
                    option.label,
                    option == sort,
                    {
                        // onSort is called before the menu closes. The menu still closes if the
                        // caller ignores the choice, and the label then stays the same.
                        onSort(option)
                        open = false
                    },
                )
            }
        }
    }
}

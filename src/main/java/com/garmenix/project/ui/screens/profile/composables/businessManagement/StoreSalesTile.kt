/*
 * Draws a rounded sales tile with a period picker in its header, and picks the matching sales
 * figure from BusinessCardData for a given period. The tile keeps only whether its menu is open.
 * The caller owns the selected period and the displayed value, and gets each new choice through
 * onPeriodChange. Picking an option closes the menu, then reports the choice.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Returns totalSales for THIS_MONTH and allTimeSales for ALL_TIME; the when is exhaustive over the
 * enum, so a new StoreSalesPeriod entry will not compile until it gets a branch here.
 */
fun BusinessCardData.salesFor(period: StoreSalesPeriod): Int =
    when (period) {
        StoreSalesPeriod.THIS_MONTH -> totalSales
        StoreSalesPeriod.ALL_TIME -> allTimeSales
    }

@Composable
fun StoreSalesTile(
    value: String,
    period: StoreSalesPeriod,
    onPeriodChange: (StoreSalesPeriod) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    // Menu visibility is local state that survives recomposition but resets if the tile leaves
    // composition; the selected period is never stored here.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier =
            modifier
                .background(colors.tile, RoundedCornerShape(12.dp))
                .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Box {
            // Clipping comes before clickable so the press indication stays inside the 6dp rounded
            // shape; tapping anywhere on the row opens the menu.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { expanded = true },
            ) {
                // weight(1f) gives the label the leftover row width and it ellipsizes on one line,
                // so the 18dp arrow keeps its space.
                Text(
                    text = period.tileLabel,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "Choose sales period",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }

            // Dismissing only closes the menu and leaves period unchanged.
            MoneyDropdownMenu(
                expanded = expanded,
                onDismiss = { expanded = false },
            ) {
                // Lists one item per enum entry in declaration order; only the entry equal to the
                // current period is marked selected.
                StoreSalesPeriod.entries.forEach { option ->
                    MenuOptionItem(
                        label = option.columnLabel,
                        selected = option == period,
                        onClick =
                            remember(onPeriodChange, option) {
                                {
                                    // The menu closes whether or not the caller actually changes
                                    // period; the lambda is remembered per option and rebuilt when
                                    // onPeriodChange changes.
                                    expanded = false
                                    onPeriodChange(option)
                                }
                            },
                    )
                }
            }
        }
        // Shows value exactly as given; nothing here derives it from period, so the caller must
        // pass the figure for the selected period.
        Text(
            text = value,
            color = colors.text,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

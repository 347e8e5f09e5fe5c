package com.garmenix.project.ui.screens.composables.inventory.table.utils

import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.TableScreenType
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryColumnWidths

fun resolveInventoryColumnWidths(screenType: TableScreenType, serviceOnly: Boolean): InventoryColumnWidths {
  // Each preset widens every column with screen size; for example, the name column goes 130, 170
  // and 210 dp.
  val baseColumnWidths =
    when (screenType) {
      TableScreenType.COMPACT ->
        InventoryColumnWidths(
          expandWidth = 32.dp,
          name = 130.dp,
          typeWidth = 84.dp,
          category = 72.dp,
          stockWidth = 112.dp,
          sellingPriceWidth = 112.dp,
          participationWidth = 136.dp,
          actionWidth = 110.dp,
          columnPadding = 12.dp,
          headerPadding = 8.dp
        )
      TableScreenType.MEDIUM ->
        InventoryColumnWidths(
          expandWidth = 36.dp,
          name = 170.dp,
          typeWidth = 96.dp,
          category = 92.dp,
          stockWidth = 128.dp,
          sellingPriceWidth = 128.dp,
          participationWidth = 156.dp,
          actionWidth = 140.dp,
          columnPadding = 16.dp,
          headerPadding = 10.dp
        )
      TableScreenType.EXPANDED ->
        InventoryColumnWidths(
          expandWidth = 40.dp,
          name = 210.dp,
          typeWidth = 116.dp,
          category = 112.dp,
          stockWidth = 140.dp,
          sellingPriceWidth = 140.dp,
          participationWidth = 176.dp,
          actionWidth = 160.dp,
          columnPadding = 20.dp,
          headerPadding = 14.dp
        )
    }
  return if (serviceOnly) {
    // Service-only mode zeroes the type, category, stock and participation columns and keeps name,
    // selling price and action widths as the preset gives them.
    baseColumnWidths.copy(typeWidth = 0.dp, categoryWidth = 0.dp, stockWidth = 0.dp, participationWidth = 0.dp)
  } else baseColumnWidths
}

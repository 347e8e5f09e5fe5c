/*
 * Picks one of three fixed sets of inventory table column widths by screen size preset, then
 * zeroes some columns when the service-only flag is set. Callers pass the screen type and the flag
 * and get back a single InventoryColumnWidths value.
 */
package com.garmenix.project.ui.screens.composables.inventory.table.utils

import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.TableScreenType
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InventoryColumnWidths

/**
 * The when is used as an expression over the enum, so it must cover every TableScreenType value; a
 * new screen type needs its own preset here before this compiles.
 */
fun resolveInventoryColumnWidths(screenType: TableScreenType, serviceOnly: Boolean): InventoryColumnWidths {
  // The presets grow with screen size: for example, name goes 130, 170 and 210 dp, gap goes 12, 16
  // and 20 dp, and pad goes 8, 10 and 14 dp.
  val baseColumnWidths =
    when (screenType) {
      TableScreenType.COMPACT ->
        InventoryColumnWidths(
          index = 32.dp,
          name = 130.dp,
          category = 72.dp,
          quantity = 112.dp,
          buyingPrice = 112.dp,
          sellingPrice = 112.dp,
          totalValue = 136.dp,
          lastUpdated = 110.dp,
          gap = 12.dp,
          pad = 8.dp
        )
      TableScreenType.MEDIUM ->
        InventoryColumnWidths(
          index = 36.dp,
          name = 170.dp,
          category = 92.dp,
          quantity = 128.dp,
          buyingPrice = 128.dp,
          sellingPrice = 128.dp,
          totalValue = 156.dp,
          lastUpdated = 140.dp,
          gap = 16.dp,
          pad = 10.dp
        )
      TableScreenType.EXPANDED ->
        InventoryColumnWidths(
          index = 40.dp,
          name = 210.dp,
          category = 112.dp,
          quantity = 140.dp,
          buyingPrice = 140.dp,
          sellingPrice = 140.dp,
          totalValue = 176.dp,
          lastUpdated = 160.dp,
          gap = 20.dp,
          pad = 14.dp
        )
    }
  return if (serviceOnly) {
    // Service-only mode zeroes the category, stock and total value columns and keeps name,
    // price and last-updated widths as the preset gives them.
    baseColumnWidths.copy(category = 0.dp, quantity = 0.dp, totalValue = 0.dp)
  } else baseColumnWidths
}

/*
 * Builds the status badges for one inventory row, picking each label and its color-scheme colors
 * by the row's concrete type. Products get variant, stock, expiry and category badges, added in
 * that order. Raw materials get a stock badge worked out from quantity and reorder point, then a
 * category badge. Expenses get none. Because it reads MaterialTheme colors, it can only be called
 * from composable code.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.StockStatus
import com.garmenix.project.domain.utils.stockStatus
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

/**
 * Status badges for an [InventoryDomain] row. Stays empty when nothing notable.
 */
@Composable
internal fun inventoryBadgesFor(
    item: InventoryDomain,
    categoryLookup: Map<String, FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain> = emptyList(),
): List<InventoryStatusBadgeData> {
    val colors = MaterialTheme.colorScheme
    val badges = mutableListOf<InventoryStatusBadgeData>()

    when (item) {
        is ProductDomain -> {
            // Services return before any badge is added, so they always get an empty list.
            if (item.isService) return badges

            if (item.hasVariants) {
                badges += InventoryStatusBadgeData(
                    label = "Variants",
                    containerColor = colors.secondaryContainer,
                    contentColor = colors.onSecondaryContainer,
                )
            }

            // Only the OUT and LOW results of stockStatus() map to a badge, and any other status
            // adds nothing.
            when (item.stockStatus()) {
                StockStatus.OUT -> badges += InventoryStatusBadgeData(
                    label = "Out",
                    containerColor = colors.errorContainer,
                    contentColor = colors.onErrorContainer,
                )
                StockStatus.LOW -> badges += InventoryStatusBadgeData(
                    label = "Low",
                    containerColor = colors.tertiaryContainer,
                    contentColor = colors.onTertiaryContainer,
                )
                else -> Unit
            }

            // An unparseable expiry date is treated as never expiring.
            val expiresInDays = item.expiresIn?.let { raw ->
                runCatching {
                    // The result is whole days from today to the expiry date, so an expiry ten
                    // days ahead gives 10, which lands in the 30-day band as "Exp. 10d".
                    val today = OraClock.todayIn(TimeZone.currentSystemDefault())
                    val expiry = LocalDate.parse(raw)
                    (expiry.toEpochDays() - today.toEpochDays()).toInt()
                }.getOrElse { Int.MAX_VALUE }
            }
            when {
                // Null means the product has no expiry string, so no expiry badge is added.
                expiresInDays == null -> Unit
                // Zero means the item expires today, and it is shown as expired along with past
                // dates.
                expiresInDays <= 0 -> badges += InventoryStatusBadgeData(
                    label = "Expired",
                    containerColor = colors.errorContainer,
                    contentColor = colors.onErrorContainer,
                )
                // A product 1 to 7 days from expiry gets error colors, and one 8 to 30 days away
                // gets tertiary colors. Anything further off, including the Int.MAX_VALUE fallback
                // for a bad date, adds no badge.
                expiresInDays <= 7 -> badges += InventoryStatusBadgeData(
                    label = "Exp. ${expiresInDays}d",
                    containerColor = colors.errorContainer,
                    contentColor = colors.onErrorContainer,
                )
                expiresInDays <= 30 -> badges += InventoryStatusBadgeData(
                    label = "Exp. ${expiresInDays}d",
                    containerColor = colors.tertiaryContainer,
                    contentColor = colors.onTertiaryContainer,
                )
            }

            // A category id counts as known if it is a key in categoryLookup or equals some facet
            // flow's flowId. Null, blank or unmatched ids get "Uncategorized". When facetFlows is
            // left at its empty default, only categoryLookup is checked.
            if (item.categoryId.isNullOrBlank() ||
                (categoryLookup[item.categoryId] == null &&
                    facetFlows.none { it.flowId == item.categoryId })
            ) {
                badges += InventoryStatusBadgeData(
                    label = "Uncategorized",
                    containerColor = colors.surfaceVariant,
                    contentColor = colors.onSurfaceVariant,
                )
            }
        }

        is RawMaterialDomain -> {
            // Low needs a positive reorder point, so a reorder point of zero never marks an item
            // low. For example, quantity 3 with reorder point 5 is low, while quantity 6 is not.
            val low = item.quantity > 0 &&
                item.reorderPoint > 0 &&
                item.quantity <= item.reorderPoint
            when {
                // Zero or negative quantity shows Out, and the low flag already excludes these
                // quantities, so at most one stock badge is added.
                item.quantity <= 0 -> badges += InventoryStatusBadgeData(
                    label = "Out",
                    containerColor = colors.errorContainer,
                    contentColor = colors.onErrorContainer,
                )
                low -> badges += InventoryStatusBadgeData(
                    label = "Low",
                    containerColor = colors.tertiaryContainer,
                    contentColor = colors.onTertiaryContainer,
                )
            }

            if (item.categoryId.isNullOrBlank() ||
                (categoryLookup[item.categoryId] == null &&
                    facetFlows.none { it.flowId == item.categoryId })
            ) {
                badges += InventoryStatusBadgeData(
                    label = "Uncategorized",
                    containerColor = colors.surfaceVariant,
                    contentColor = colors.onSurfaceVariant,
                )
            }
        }

        // Expenses carry no stock or category badges.
        is ExpenseDomain -> Unit
    }

    // Badges come back in the order they were added, which sets their display order.
    return badges
}

/*
 * Turns completed, non-deleted orders into a product insights report for a resolved period. Each
 * order is dated in the given zone, assigned to the current or previous window, and tallied per
 * line key (the product item id, or the name when that id is blank). Tallies are joined to catalog
 * products by id to work out stock, days left and restock or slow flags. Rows built from sold
 * products feed the category totals, the best seller and the sorted restock, slow and low-margin
 * lists.
 */
package com.garmenix.project.ui.screens.productinsights.utils

import com.garmenix.project.domain.models.ProductInsightsSource
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsReport
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Per-line identity: the item's product item id, or its name when that id is blank. */
fun OrderItemDomain.insightKey(): String = productItemId.ifBlank { name }

/**
 * Prefers updatedAt over createdAt; if both are null, completedOrders drops the order.
 */
fun OrderDomain.completedAt(zone: TimeZone): LocalDateTime? =
    (updatedAt ?: createdAt)?.toLocalDateTime(zone)

/** Completed, non-deleted orders with a usable completion date. */
fun ProductInsightsSource.completedOrders(zone: TimeZone): List<Pair<OrderDomain, LocalDateTime>> =
    orders
        .filter { it.status == OrderStatus.COMPLETED && !it.isDeleted }
        .mapNotNull { order -> order.completedAt(zone)?.let { order to it } }

/**
 * Lines sharing an insight key merge into one tally named after the first line, with quantities
 * summed as doubles; e.g. quantities 2 and 3 with totalPrice 10 and 15 give sold 5.0 and revenue
 * 25.0.
 */
private fun tally(orders: List<OrderDomain>): Map<String, ProductTally> =
    orders
        .flatMap { it.items }
        .groupBy { it.insightKey() }
        .mapValues { (_, lines) ->
            ProductTally(
                name = lines.first().name,
                sold = lines.sumOf { it.quantity.toDouble() },
                revenue = lines.sumOf { it.totalPrice },
                cost = lines.sumOf { it.totalCost },
            )
        }

/** Builds the product insights report for the period from completed orders. */
fun buildProductInsightsReport(
    source: ProductInsightsSource,
    period: ResolvedPeriod,
    zone: TimeZone,
): ProductInsightsReport {
    // The dated list spans all completed history and is reused below for last-sold dates, not just
    // the two windows.
    val dated = source.completedOrders(zone)
    val currentOrders = dated.filter { (_, at) -> period.contains(at.date) }.map { it.first }
    val previousOrders = dated.filter { (_, at) -> period.containsPrevious(at.date) }.map { it.first }

    val current = tally(currentOrders)
    val previous = tally(previousOrders)

    // Latest sold date per product across all completed history.
    val lastSold = mutableMapOf<String, LocalDate>()
    dated.forEach { (order, at) ->
        order.items.forEach { item ->
            val key = item.insightKey()
            // Keeps the latest date, so a later order overwrites an earlier one.
            if (lastSold[key] == null || at.date > lastSold[key]!!) lastSold[key] = at.date
        }
    }

    // Tally keys are looked up here as product ids, so lines keyed by name find no product and get
    // null stock and "Uncategorized".
    val productById = source.products.associateBy { it.id }
    val catalog = source.products.filter { !it.isRawMaterial && !it.isExpense }
    // Clamped to at least 1 so a period with no elapsed days does not divide by zero.
    val daysBase = period.elapsedDays.coerceAtLeast(1)

    fun row(key: String, tally: ProductTally?, product: ProductDomain?): ProductInsightRow {
        val sold = tally?.sold ?: 0.0
        val revenue = tally?.revenue ?: 0.0
        val profit = revenue - (tally?.cost ?: 0.0)
        // Services and unmatched lines have null stock, which leaves days left null, stock value 0
        // and both flags false.
        val stock = if (product != null && !product.isService) product.currentStock else null
        // A blank or non-numeric reorder level falls back to 5.0.
        val reorderLevel = product?.reorderLevel?.trim()?.toDoubleOrNull() ?: 5.0
        val averagePerDay = sold / daysBase
        // Negative stock counts as 0; e.g. stock 30 with 10 sold over 5 days gives 2 per day and
        // 15 days left.
        val daysLeft = if (stock != null && averagePerDay > 0.0) stock.coerceAtLeast(0.0) / averagePerDay else null
        val groupId = product?.let { it.variantParentId ?: it.id }
        // A row is slow when stock is positive and either nothing sold or more than 60 days of
        // stock remain.
        return ProductInsightRow(
            id = key,
            inventoryId = groupId,
            name = tally?.name?.takeIf { it.isNotBlank() } ?: product?.name ?: "Unknown product",
            category = product?.categoryId?.let { source.categoryNames[it] } ?: "Uncategorized",
            sold = sold,
            revenue = revenue,
            profit = profit,
            margin = if (revenue > 0.0) profit / revenue * 100 else null,
            stock = stock,
            reorderLevel = reorderLevel,
            daysLeft = daysLeft,
            stockValue = if (stock != null) stock.coerceAtLeast(0.0) * (product?.buyingPrice ?: 0.0) else 0.0,
            lastSold = lastSold[key],
            previousSold = previous[key]?.sold ?: 0.0,
            needsRestock = stock != null && sold > 0.0 && stock <= reorderLevel,
            isSlow = stock != null && stock > 0 && (sold == 0.0 || (daysLeft ?: 0.0) > 60),
        )
    }

    val sold = current.map { (key, totals) -> row(key, totals, productById[key]) }
    // Zero-sale rows come only from catalog items that are neither raw materials nor expenses,
    // while sold rows keep whatever matched.
    val unsold = catalog.filter { it.id !in current.keys }.map { row(it.id, null, it) }
    val products = sold + unsold

    val totalRevenue = sold.sumOf { it.revenue }
    // Categories use sold rows only, so unsold catalog items do not add to product counts.
    val categories = sold.groupBy { it.category }
        .map { (name, group) ->
            val revenue = group.sumOf { it.revenue }
            CategoryInsightRow(
                name = name,
                productCount = group.size,
                revenue = revenue,
                profit = group.sumOf { it.profit },
                margin = if (revenue > 0.0) group.sumOf { it.profit } / revenue * 100 else null,
                share = if (totalRevenue > 0.0) revenue / totalRevenue * 100 else 0.0,
            )
        }

    // Ties on quantity sold are broken by revenue.
    val best = sold.maxWithOrNull(compareBy({ it.sold }, { it.revenue }))
    // The previous best seller's name is reported only when its key differs from the current
    // best's id.
    val previousBest = previous.maxByOrNull { it.value.sold }

    // Restock puts rows with null days left last; rows with a null margin count as 100 and stay
    // out of lowMargins.
    return ProductInsightsReport(
        rows = products,
        sold = sold,
        categories = categories,
        restock = sold.filter { it.needsRestock }.sortedBy { it.daysLeft ?: Double.MAX_VALUE },
        slow = products.filter { it.isSlow }.sortedByDescending { it.stockValue },
        lowMargins = sold.filter { (it.margin ?: 100.0) < 25 }.sortedBy { it.margin },
        bestSeller = best,
        previousBestSellerName = previousBest?.takeIf { it.key != best?.id }?.value?.name,
        catalogCount = maxOf(catalog.size, sold.size),
        previousProductsSold = previous.size,
        totalRevenue = totalRevenue,
    )
}

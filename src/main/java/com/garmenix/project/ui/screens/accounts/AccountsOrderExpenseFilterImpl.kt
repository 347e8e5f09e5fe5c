/*
 * Narrows order and expense lists for account analytics: a rolling history window by creation
 * date, then the selected period or its previous comparison period, then the selected facet flow
 * and product. Order pipelines first keep orders whose updatedAt falls in the range. They then
 * drop line items outside the flow and product, recompute totalAmount from the items that remain,
 * and drop orders left with no items. Expense pipelines filter by flow and product, then pass the
 * rest to profitCostShares with the non-profit category ids and the period bounds. Every date
 * conversion here uses the system default time zone.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.ExpenseCostShare
import com.garmenix.project.domain.utils.nonProfitCategoryIds
import com.garmenix.project.domain.utils.profitCostShares
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

class AccountsOrderExpenseFilterImpl : AccountsOrderExpenseFilter {

    /**
     * A null window returns the list as given. Otherwise the window counts today as day one:
     * window 7 keeps orders created today or on the six days before. Zero or negative values are
     * coerced so that only today is kept. Orders with no createdAt are always kept.
     */
    override fun applyHistoryWindow(
        orders: List<OrderDomain>,
        historyWindowDays: Int?,
    ): List<OrderDomain> {
        val window = historyWindowDays ?: return orders
        val tz = TimeZone.currentSystemDefault()
        val latestKnownDate = OraClock.now().toLocalDateTime(tz).date
        // Example: today is 10 March and the window is 7, so 7 - 1 = 6 days back gives 4 March as
        // the inclusive start.
        val windowStart = latestKnownDate.minus(DatePeriod(days = (window - 1).coerceAtLeast(0)))
        return orders.filter { order ->
            val orderDate = order.createdAt?.toLocalDateTime(tz)?.date
            orderDate == null || orderDate >= windowStart
        }
    }

    /**
     * Applies the same window arithmetic as applyHistoryWindow to expenses, also keeping any
     * expense that has no createdAt.
     */
    override fun applyHistoryWindowToExpenses(
        expenses: List<ExpenseDomain>,
        historyWindowDays: Int?,
    ): List<ExpenseDomain> {
        val window = historyWindowDays ?: return expenses
        val tz = TimeZone.currentSystemDefault()
        val latestKnownDate = OraClock.now().toLocalDateTime(tz).date
        val windowStart = latestKnownDate.minus(DatePeriod(days = (window - 1).coerceAtLeast(0)))
        return expenses.filter { expense ->
            val date = expense.createdAt?.toLocalDateTime(tz)?.date
            date == null || date >= windowStart
        }
    }

    /**
     * The period range uses dataEnd as its inclusive end. The flow filter runs before the product
     * filter, and both rebuild order totals, so the returned totalAmount reflects only the
     * matching items.
     */
    override fun getFilteredOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain> {
        val inPeriod = filterOrdersByRange(orders, query.period.start, query.period.dataEnd)
        val flowFiltered = applyFacetFlowFilter(inPeriod, products, categories, query.selectedFacetFlowId)
        return applyProductFilter(flowFiltered, query.selectedProductId)
    }

    /**
     * Runs the same pipeline as getFilteredOrders but over previousStart..previousEnd, so the two
     * results can be compared directly.
     */
    override fun getPreviousComparisonOrders(
        orders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): List<OrderDomain> {
        val inPrevious = filterOrdersByRange(
            orders, query.period.previousStart, query.period.previousEnd,
        )
        val flowFiltered = applyFacetFlowFilter(inPrevious, products, categories, query.selectedFacetFlowId)
        return applyProductFilter(flowFiltered, query.selectedProductId)
    }

    /**
     * Flow and product filtering happen here. The period bounds are not applied locally but handed
     * to profitCostShares together with the non-profit category ids.
     */
    override fun getFilteredExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): List<ExpenseCostShare> {
        val flowFiltered = applyExpenseFacetFlowFilter(expenses, categories, query.selectedFacetFlowId)
        val productFiltered = applyExpenseProductFilter(flowFiltered, query.selectedProductId)
        return profitCostShares(
            productFiltered,
            nonProfitCategoryIds(categories),
            query.period.start,
            query.period.dataEnd,
            TimeZone.currentSystemDefault(),
        )
    }

    /**
     * Same steps as getFilteredExpenses, using the previous comparison bounds.
     */
    override fun getPreviousComparisonExpenses(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        query: AccountsAnalyticsQuery,
    ): List<ExpenseCostShare> =
        profitCostShares(
            applyExpenseProductFilter(
                applyExpenseFacetFlowFilter(expenses, categories, query.selectedFacetFlowId),
                query.selectedProductId,
            ),
            nonProfitCategoryIds(categories),
            query.period.previousStart,
            query.period.previousEnd,
            TimeZone.currentSystemDefault(),
        )

    /**
     * This filter reads updatedAt, not the createdAt used by the history window. Orders with a
     * null updatedAt are excluded, and both range ends are inclusive.
     */
    private fun filterOrdersByRange(
        orders: List<OrderDomain>,
        startDate: LocalDate,
        endDate: LocalDate,
    ): List<OrderDomain> {
        val tz = TimeZone.currentSystemDefault()
        return orders.filter { order ->
            val date = order.updatedAt?.toLocalDateTime(tz)?.date
            date != null && date in startDate..endDate
        }
    }

    private fun applyFacetFlowFilter(
        orders: List<OrderDomain>,
        products: List<ProductDomain>,
        categories: List<FacetFlowCategoryDomain>,
        selectedFacetFlowId: String?,
    ): List<OrderDomain> {
        // If no flow is selected, or either lookup list is empty, every order passes unfiltered
        // rather than none.
        val targetFlowId = selectedFacetFlowId ?: return orders
        if (products.isEmpty() || categories.isEmpty()) return orders

        val productById = products.associateBy { it.id }
        val categoryById = categories.associateBy { it.id }

        return orders.mapNotNull { order ->
            val filteredItems = order.items.filter { item ->
                val productId =
                    item.productItemId?.takeIf { it.isNotBlank() }
                        ?: item.inventoryId ?: ""
                val product = productById[productId]
                // An item whose product, or whose product's category, cannot be found is dropped.
                val category =
                    product?.categoryId?.let { categoryById[it] } ?: return@filter false
                category.flowId == targetFlowId
            }
            // Example: an order has items priced 30 and 20 and only the 30 item matches, so the
            // copy keeps that one item with totalAmount 30. An order with no matching items is
            // removed.
            if (filteredItems.isEmpty()) return@mapNotNull null
            order.copy(
                items = filteredItems,
                totalAmount = filteredItems.sumOf { it.totalPrice },
            )
        }
    }

    /**
     * Uses the same key rule as the flow filter. An item whose key resolves to a null inventoryId
     * never equals the non-null target.
     */
    private fun applyProductFilter(
        orders: List<OrderDomain>,
        selectedProductId: String?,
    ): List<OrderDomain> {
        val targetProductId = selectedProductId ?: return orders
        return orders.mapNotNull { order ->
            val filteredItems = order.items.filter { item ->
                (item.productItemId?.takeIf { it.isNotBlank() } ?: item.inventoryId) == targetProductId
            }
            if (filteredItems.isEmpty()) return@mapNotNull null
            order.copy(
                items = filteredItems,
                totalAmount = filteredItems.sumOf { it.totalPrice },
            )
        }
    }

    private fun applyExpenseFacetFlowFilter(
        expenses: List<ExpenseDomain>,
        categories: List<FacetFlowCategoryDomain>,
        selectedFacetFlowId: String?,
    ): List<ExpenseDomain> {
        val targetFlowId = selectedFacetFlowId ?: return expenses
        // With no categories, every expense passes. Otherwise an expense with no categoryId, an
        // unknown category, or a null flowId fails the comparison and is dropped.
        if (categories.isEmpty()) return expenses
        val categoryById = categories.associateBy { it.id }
        return expenses.filter { expense ->
            val category = expense.categoryId?.let { categoryById[it] }
            category?.flowId == targetFlowId
        }
    }

    private fun applyExpenseProductFilter(
        expenses: List<ExpenseDomain>,
        selectedProductId: String?,
    ): List<ExpenseDomain> {
        // Keeps only exact productId matches, so expenses with a null productId are dropped
        // whenever a product is selected.
        val targetProductId = selectedProductId ?: return expenses
        return expenses.filter { it.productId == targetProductId }
    }
}

/*
 * Decides which inventory rows stay visible in the current view and what text the category
 * dropdown shows. filterVisibleItems picks the list for the selected type and keeps only items
 * that pass a free-text search, a stock filter, a category filter and, for expenses, a date range.
 * A category selection is null (no filter), the uncategorized sentinel, a "flow:"-prefixed flow id
 * or a plain category id. flowFilterId tells these apart, and the caller's descendant maps turn a
 * selection into the set of category ids it covers. pathToCategory walks parent links from a
 * category up to its root, giving both the dropdown breadcrumb and a category's search text.
 */
package com.garmenix.project.ui.screens.composables.inventory.utils

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.inventory.table.ExpenseDateRangeFilter
import com.garmenix.project.ui.screens.composables.inventory.table.utils.isLowStock
import com.garmenix.project.ui.screens.composables.inventory.table.utils.isOutOfStock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Selection value for items whose category id is null or blank. Every category filter checks it
 * before any map lookup, so it is matched by equality and never looked up as a real category id.
 */
const val UNCATEGORIZED_FILTER_ID = "uncategorized"
/**
 * A selection starting with this names a flow rather than a category, so "flow:abc" selects flow
 * "abc".
 */
const val FLOW_FILTER_PREFIX = "flow:"

fun InventoryDomain.matchesInventorySearch(
    query: String,
    categoryLabelsById: Map<String, String> = emptyMap(),
): Boolean {
    // Trimming lets " shirt " match "shirt", and a query that is only whitespace keeps every item.
    val normalizedQuery = query.trim()
    if (normalizedQuery.isEmpty()) return true

    // The when has no else, so a new InventoryDomain subtype will not compile until it gets a
    // branch here.
    return when (this) {
        is ProductDomain -> {
            // The category is matched by its label, not its id. A missing id or an unknown id
            // yields "", which can never contain the query because an empty query already
            // returned.
            name.contains(normalizedQuery, ignoreCase = true) ||
                barcode?.contains(normalizedQuery, ignoreCase = true) == true ||
                description.contains(normalizedQuery, ignoreCase = true) ||
                categoryId?.let(categoryLabelsById::get).orEmpty().contains(normalizedQuery, ignoreCase = true)
        }

        is RawMaterialDomain -> {
            // Raw materials are searched only by name and category label.
            name.contains(normalizedQuery, ignoreCase = true) ||
                categoryId?.let(categoryLabelsById::get).orEmpty().contains(normalizedQuery, ignoreCase = true)
        }

        is ExpenseDomain -> {
            // Expenses have no barcode, so only name, description and category label are searched.
            name.contains(normalizedQuery, ignoreCase = true) ||
                description.contains(normalizedQuery, ignoreCase = true) ||
                categoryId?.let(categoryLabelsById::get).orEmpty().contains(normalizedQuery, ignoreCase = true)
        }
    }
}

/**
 * Expense ids are compared exactly, with no descendant or flow expansion, so a "flow:" value
 * matches only an expense whose id is literally that string.
 */
fun ExpenseDomain.matchesCategoryFilter(categoryId: String?): Boolean =
    when (categoryId) {
        null -> true
        // A blank id counts as uncategorized, as well as null.
        UNCATEGORIZED_FILTER_ID -> this.categoryId.isNullOrBlank()
        else -> this.categoryId == categoryId
    }

fun ExpenseDomain.matchesDateRangeFilter(filter: ExpenseDateRangeFilter): Boolean {
    if (filter == ExpenseDateRangeFilter.ALL_TIME) return true

    // Every range except ALL_TIME needs lastUpdated, so an expense without it is hidden.
    val expenseTimestamp = lastUpdated ?: return false
    // Both instants are read as dates in the device's zone, so day, week and month edges follow
    // local time.
    val timeZone = TimeZone.currentSystemDefault()
    val expenseDate = expenseTimestamp.toLocalDateTime(timeZone).date
    val currentDate = OraClock.now().toLocalDateTime(timeZone).date

    return when (filter) {
        // This branch exists because the when must be exhaustive; ALL_TIME has already returned
        // above.
        ExpenseDateRangeFilter.ALL_TIME -> true
        ExpenseDateRangeFilter.TODAY -> expenseDate == currentDate
        ExpenseDateRangeFilter.THIS_WEEK -> {
            // ISO day numbers run from Monday=1 to Sunday=7, so on a Wednesday (3) the start is
            // two days back, the Monday. Expenses dated after today are excluded.
            val weekStart = currentDate.minus(DatePeriod(days = currentDate.dayOfWeek.isoDayNumber - 1))
            expenseDate >= weekStart && expenseDate <= currentDate
        }

        ExpenseDateRangeFilter.THIS_MONTH -> {
            // The year is compared too, so the same month of another year does not match.
            expenseDate.year == currentDate.year && expenseDate.month == currentDate.month
        }

        ExpenseDateRangeFilter.LAST_MONTH -> {
            // Only the year and month of the result are used, so in January this selects December
            // of the previous year.
            val lastMonthDate = currentDate.minus(DatePeriod(months = 1))
            expenseDate.year == lastMonthDate.year && expenseDate.month == lastMonthDate.month
        }
    }
}

/**
 * A flow or category selection covers that node and every category in the caller's descendant set.
 * An id absent from the map gives an empty set, so no product matches it.
 */
fun ProductDomain.matchesCategoryFilter(
    categoryId: String?,
    descendantCategoryIdsByCategory: Map<String, Set<String>>,
    descendantCategoryIdsByFlow: Map<String, Set<String>>,
): Boolean =
    when (categoryId) {
        null -> true
        UNCATEGORIZED_FILTER_ID -> this.categoryId.isNullOrBlank()
        else -> {
            val selectedFlowId = categoryId.flowFilterId()
            if (selectedFlowId != null) {
                // A product with a null category id is never in a set of strings, so it is
                // excluded from every flow.
                this.categoryId in descendantCategoryIdsByFlow[selectedFlowId].orEmpty()
            } else {
                this.categoryId in descendantCategoryIdsByCategory[categoryId].orEmpty()
            }
        }
    }

/**
 * Applies the same selection rules as the product filter above, to raw materials.
 */
fun RawMaterialDomain.matchesCategoryFilter(
    categoryId: String?,
    descendantCategoryIdsByCategory: Map<String, Set<String>>,
    descendantCategoryIdsByFlow: Map<String, Set<String>>,
): Boolean =
    when (categoryId) {
        null -> true
        UNCATEGORIZED_FILTER_ID -> this.categoryId.isNullOrBlank()
        else -> {
            val selectedFlowId = categoryId.flowFilterId()
            if (selectedFlowId != null) {
                this.categoryId in descendantCategoryIdsByFlow[selectedFlowId].orEmpty()
            } else {
                this.categoryId in descendantCategoryIdsByCategory[categoryId].orEmpty()
            }
        }
    }

fun String?.dropdownCategoryLabel(
    allCategories: List<FacetFlowCategoryDomain>,
    facetFlows: List<FacetFlowDomain>,
): String {
    return when (this) {
        null -> "Category"
        UNCATEGORIZED_FILTER_ID -> "Uncategorized"
        else -> {
            val selectedFlowId = flowFilterId()
            if (selectedFlowId != null) {
                // An unknown flow id falls back to the placeholder text.
                facetFlows.firstOrNull { it.flowId == selectedFlowId }?.name ?: "Category"
            } else {
                // Builds a root-first breadcrumb such as "Tops > Shirts". An unknown id yields an
                // empty path, and the blank text becomes "Category".
                allCategories
                    .associateBy { it.id }
                    .pathToCategory(this)
                    .joinToString(" > ") { it.categoryName }
                    .ifBlank { "Category" }
            }
        }
    }
}

/**
 * Walks parent links upward and returns the path from the root down to categoryId. The parent
 * links must not form a cycle, or the loop never ends.
 */
fun Map<String, FacetFlowCategoryDomain>.pathToCategory(categoryId: String?): List<FacetFlowCategoryDomain> {
    if (categoryId.isNullOrBlank()) return emptyList()

    val path = mutableListOf<FacetFlowCategoryDomain>()
    var current = this[categoryId]

    while (current != null) {
        path.add(current)
        // A parent id that is missing from the map stops the walk, so the path starts at the
        // highest ancestor found.
        current = current.parentCategoryId?.let { this[it] }
    }

    return path.asReversed()
}

/**
 * Returns null for null or unprefixed values. A bare "flow:" returns an empty id.
 */
fun String?.flowFilterId(): String? =
    this
        ?.takeIf { it.startsWith(FLOW_FILTER_PREFIX) }
        ?.removePrefix(FLOW_FILTER_PREFIX)

/**
 * Joins the whole ancestor path with spaces, so searching a parent's name also finds its children.
 * The id map is rebuilt on every call.
 */
fun FacetFlowCategoryDomain.buildCategorySearchText(allCategories: List<FacetFlowCategoryDomain>): String {
    val categoriesById = allCategories.associateBy { it.id }
    return categoriesById
        .pathToCategory(id)
        .joinToString(separator = " ") { it.categoryName }
}

// Stock filter keys of the browser preferences ("ALL", "IN_STOCK", "LOW_STOCK", "OUT_OF_STOCK").
private fun InventoryDomain.matchesStockFilter(stockFilter: String): Boolean = when (stockFilter) {
    "IN_STOCK" -> !isOutOfStock(this)
    "LOW_STOCK" -> isLowStock(this)
    "OUT_OF_STOCK" -> isOutOfStock(this)
    else -> true
}

// The items of the selected type that pass the search, stock, category and date filters.
internal fun filterVisibleItems(
    selectedType: InventoryType,
    productItems: List<ProductDomain>,
    rawMaterials: List<RawMaterialDomain>,
    expenses: List<ExpenseDomain>,
    searchQuery: String,
    productStockFilter: String,
    rawMaterialStockFilter: String,
    selectedProductCategoryId: String?,
    selectedRawMaterialCategoryId: String?,
    selectedExpenseCategoryId: String?,
    selectedExpenseDateRange: ExpenseDateRangeFilter,
    categoryLabelsById: Map<String, String>,
    descendantCategoryIdsByCategory: Map<String, Set<String>>,
    descendantCategoryIdsByFlow: Map<String, Set<String>>,
): List<InventoryDomain> = when (selectedType) {
    // Products and services share productItems and are split by isService.
    InventoryType.PRODUCT_ITEM -> productItems.filter {
        !it.isService && it.matchesInventorySearch(searchQuery, categoryLabelsById) &&
            it.matchesStockFilter(productStockFilter) &&
            it.matchesCategoryFilter(selectedProductCategoryId, descendantCategoryIdsByCategory, descendantCategoryIdsByFlow)
    }
    // Services skip the stock and category filters and are only searched.
    InventoryType.SERVICE -> productItems.filter {
        it.isService && it.matchesInventorySearch(searchQuery, categoryLabelsById)
    }
    InventoryType.RAW_MATERIAL -> rawMaterials.filter {
        it.matchesInventorySearch(searchQuery, categoryLabelsById) &&
            it.matchesStockFilter(rawMaterialStockFilter) &&
            it.matchesCategoryFilter(selectedRawMaterialCategoryId, descendantCategoryIdsByCategory, descendantCategoryIdsByFlow)
    }
    // Expenses have no stock filter. Instead they are filtered by category id and by date, and the
    // clock is read once per expense.
    InventoryType.EXPENSE -> expenses.filter {
        it.matchesInventorySearch(searchQuery, categoryLabelsById) &&
            it.matchesCategoryFilter(selectedExpenseCategoryId) &&
            it.matchesDateRangeFilter(selectedExpenseDateRange)
    }
}

package com.garmenix.project.ui.screens.productinsights

import com.garmenix.project.ui.screens.productinsights.models.CategoryInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightRow
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.filteredBy
import com.garmenix.project.ui.screens.productinsights.utils.filteredCategories
import com.garmenix.project.ui.screens.productinsights.utils.rowsFor
import com.garmenix.project.ui.screens.productinsights.utils.sortedCategories
import com.garmenix.project.ui.screens.productinsights.utils.sortedFor

/**
 * Rows que a aba ativa mostra após filtro + ordenação. Categorias usam o
 * agregado de [report.categories]; as demais abas usam [rowsFor].
 */
internal fun ProductInsightsUiState.visibleProducts(): List<ProductInsightRow> =
    if (tab == ProductInsightsTab.CATEGORIES) emptyList()
    else ((report.rowsFor(tab)).filteredBy(query, categoryFilter)).sortedFor(sort)

/**
 * The opposite of visibleProducts: at most one of the two lists is non-empty for a given tab.
 * Categories are filtered by query only, with categoryFilter ignored. They are sorted with the
 * same per-tab sort, which is the CATEGORIES entry while that tab is active.
 */
internal fun ProductInsightsUiState.visibleCategories(): List<CategoryInsightRow> =
    if (tab == ProductInsightsTab.CATEGORIES) (report.categories.filteredCategories(query)).sortedCategories(sort)
    else emptyList()

/** Total antes do filtro de busca dentro da aba ativa. */
internal fun ProductInsightsUiState.totalInTab(): Int =
    if (tab == ProductInsightsTab.CATEGORIES) report.categories.size
    else report.rowsFor(tab).size

/** Categorias distintas presentes no catálogo, em ordem. */
internal fun ProductInsightsUiState.categoryOptions(): List<String> =
    report.rows.map { it.category }.distinct().sorted()

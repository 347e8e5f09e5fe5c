package com.garmenix.project.ui.screens.productinsights.utils

import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSortKey

/**
 * One column of the detail table. [sortKey] is null for the leading
 * name column, and also when a column has no sort option
 * (e.g. Restock's "Reorder at") so the column isn't sortable.
 */
data class InsightColumnSpec(
    val column: OraTableColumn,
    val sortKey: ProductInsightsSortKey?,
)

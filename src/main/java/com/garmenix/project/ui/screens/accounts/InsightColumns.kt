package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.ui.screens.composables.common.OraTableColumn

/**
 * Groups a list of OraTableColumn entries with a list of InsightSort values, visible only within
 * this module.
 */
internal data class InsightColumns(
    val columns: List<OraTableColumn>,
    val sorts: List<InsightSort>,
)

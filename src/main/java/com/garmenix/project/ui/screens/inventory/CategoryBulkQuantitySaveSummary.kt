/*
 * Carries the counts from a bulk quantity save, plus failure messages that default to empty.
 */
package com.garmenix.project.ui.screens.inventory

data class CategoryBulkQuantitySaveSummary(
    val totalChanges: Int,
    val successfulChanges: Int,
    val failedChanges: Int,
    val failureMessages: List<String> = emptyList()
)

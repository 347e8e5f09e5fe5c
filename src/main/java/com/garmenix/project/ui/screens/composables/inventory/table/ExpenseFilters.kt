/*
 * One shared string id used as a key for filtering expenses.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

const val UNCATEGORIZED_EXPENSE_FILTER_ID = "uncategorized"

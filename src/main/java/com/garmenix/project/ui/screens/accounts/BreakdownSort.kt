/*
 * Sort choices for a breakdown list, each with its display label.
 */
package com.garmenix.project.ui.screens.accounts

enum class BreakdownSort(val label: String) { NEWEST("Newest"), HIGHEST("Highest"), LOWEST("Lowest") }

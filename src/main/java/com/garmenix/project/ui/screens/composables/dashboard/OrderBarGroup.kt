/*
 * Holds one chart bar's label with its completed and active order counts.
 */
package com.garmenix.project.ui.screens.composables.dashboard

data class OrderBarGroup(
    val label: String,
    val completed: Int,
    val active: Int
)

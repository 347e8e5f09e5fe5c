/*
 * Holds the prepared quick-look text for one product; description is null when blank.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

data class ProductQuickLookUi(
    val badge: String,
    val label: String,
    val name: String,
    val description: String?,
    val facts: List<QuickLookFact>,
)

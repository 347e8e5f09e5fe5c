/*
 * Bundles a list of usual cart items with an integer missingCount.
 */
package com.garmenix.project.ui.screens.catalog

data class UsualItemsInCatalog(
    val items: List<UsualCartItem>,
    val missingCount: Int
)

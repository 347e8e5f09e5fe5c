package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.ui.layout.LayoutCoordinates

import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookState

/**
 * Pasa el LayoutCoordinates de la card al estado de vista rapida como ancla.
 */
internal class ProductItemCardUpdateAnchor(
    private val state: ProductQuickLookState,
) : (LayoutCoordinates) -> Unit {
    /**
     * Called on each layout pass, so the quick-look anchor follows the card when it moves.
     */
    override fun invoke(coordinates: LayoutCoordinates) {
        state.updateAnchor(coordinates)
    }
}

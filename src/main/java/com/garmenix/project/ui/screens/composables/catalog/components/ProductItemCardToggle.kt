package com.garmenix.project.ui.screens.composables.catalog.components

import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookState

/**
 * Alterna el estado de vista rapida de la card.
 */
internal class ProductItemCardToggle(
    private val state: ProductQuickLookState,
) : () -> Unit {
    /**
     * Opens the quick look if it is closed, or closes it if it is open.
     */
    override fun invoke() {
        state.toggle()
    }
}

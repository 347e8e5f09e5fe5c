/*
 * Wraps a CatalogScreenModel as a function value, handing each CatalogAction it receives unchanged
 * to the model's onAction.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel

private class CatalogActionForwarder(
    private val model: CatalogScreenModel,
) : (CatalogAction) -> Unit {
    override fun invoke(action: CatalogAction) {
        model.onAction(action)
    }
}

/*
 * Copies each emitted string into the catalog state as the product list display mode.
 */
package com.garmenix.project.ui.screens.catalog

import kotlinx.coroutines.flow.FlowCollector

class ModeCollector(private val model: CatalogScreenModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.updateState { state ->
            state.copy(productListDisplayMode = value)
        }
    }
}

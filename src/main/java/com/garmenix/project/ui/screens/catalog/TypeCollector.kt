/*
 * Copies each emitted string into the catalog state as the catalog item type.
 */
package com.garmenix.project.ui.screens.catalog

import kotlinx.coroutines.flow.FlowCollector

class TypeCollector(private val model: CatalogScreenModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.updateState { state ->
            state.copy(catalogItemType = value)
        }
    }
}

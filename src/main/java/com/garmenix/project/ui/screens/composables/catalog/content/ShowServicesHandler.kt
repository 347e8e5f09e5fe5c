/*
 * Wraps a CatalogScreenModel as a Boolean callback that passes the new value with the shared
 * MutableState to setShowServices, leaving any state update to the model.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel

private class ShowServicesHandler(
    private val model: CatalogScreenModel,
    private val showServices: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        model.setShowServices(showServices, value)
    }
}

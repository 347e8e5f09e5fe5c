/*
 * Feeds each emitted material list into the screen model's state, clearing the loading flag and
 * storing the list as a new one-value flow.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

class RawMaterialsCollector(private val screenModel: RawMaterialScreenModel) :
    FlowCollector<List<RawMaterialDomain>> {
    override suspend fun emit(value: List<RawMaterialDomain>) {
        // Skips setLoading when loading is already cleared.
        if (screenModel.state.value.isLoading) {
            screenModel.setLoading(false)
        }
        screenModel.updateState { currentState ->
            currentState.copy(rawMaterialsList = flowOf(value))
        }
    }
}

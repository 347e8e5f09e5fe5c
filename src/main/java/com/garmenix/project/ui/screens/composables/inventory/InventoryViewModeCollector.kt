/*
 * Writes each string a flow emits into a produceState scope, so the latest value becomes that
 * composable's state.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class InventoryViewModeCollector(
    private val produceStateScope: ProduceStateScope<String>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        produceStateScope.value = value
    }
}

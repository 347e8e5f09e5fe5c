/*
 * Bridges a string flow into a produceState scope: each emitted string overwrites the state's
 * value, so the latest emission wins.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.flow.FlowCollector

internal class BulkProductPresetJsonCollector(
    private val scope: ProduceStateScope<String?>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        scope.value = value
    }
}

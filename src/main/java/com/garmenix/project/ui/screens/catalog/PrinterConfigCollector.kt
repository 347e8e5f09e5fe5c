/*
 * Stores each emitted printer config, null included, in the screen state and then reports it to
 * the shared printer status tracker.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.data.receipt.PrinterStatusTracker
import com.garmenix.project.domain.models.PrinterConfig
import kotlinx.coroutines.flow.FlowCollector

class PrinterConfigCollector(private val model: CatalogScreenModel) : FlowCollector<PrinterConfig?> {
    override suspend fun emit(value: PrinterConfig?) {
        model.updateState { it.copy(printerConfig = value) }
        PrinterStatusTracker.configChanged(value)
    }
}

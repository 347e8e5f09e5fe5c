/*
 * Stores each emitted receipt settings value in the catalog state, using a default ReceiptSettings
 * when the source emits null.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.ReceiptSettings
import kotlinx.coroutines.flow.FlowCollector

class ReceiptSettingsCollector(private val model: CatalogScreenModel) : FlowCollector<ReceiptSettings?> {
    override suspend fun emit(value: ReceiptSettings?) {
        model.updateState { it.copy(receiptSettings = value ?: ReceiptSettings()) }
    }
}

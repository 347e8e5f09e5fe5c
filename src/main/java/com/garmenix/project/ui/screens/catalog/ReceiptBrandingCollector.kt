/*
 * Copies each emitted receipt branding into the catalog state, so a null value clears any branding
 * stored before.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import kotlinx.coroutines.flow.FlowCollector

class ReceiptBrandingCollector(private val model: CatalogScreenModel) : FlowCollector<ReceiptBrandingDomain?> {
    override suspend fun emit(value: ReceiptBrandingDomain?) {
        model.updateState { it.copy(receiptBranding = value) }
    }
}

/*
 * Forwards every value of the locally stored receipt branding for one business into this
 * collector.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<ReceiptBrandingDomain?>.transformLatestBranding(businessId: String, model: CatalogScreenModel) = (
    if (businessId.isBlank()) {
        // A blank id emits a single null and never calls observeBranding.
        flowOf<ReceiptBrandingDomain?>(value = null)
    } else {
        model.receiptBrandingLocal.observeBranding(businessId)
    }
    ).let { emitAll(it) }

/*
 * Models how a product update ends for the UI: Success, SavedOffline or Error, so callers can
 * branch on it exhaustively with a when.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType

/**
 * Stable UI-facing result for product update workflows.
 */
sealed interface ProductUpdateOutcome {
    data class Success(
        val appliedUpdateType: UpdateType,
        val confirmedProduct: ProductDomain,
        val recordedUpdate: ProductUpdateDomain
    ) : ProductUpdateOutcome

    /**
     * Unlike Success, it carries no confirmed product or applied update type, only the recorded
     * update.
     */
    data class SavedOffline(
        val recordedUpdate: ProductUpdateDomain
    ) : ProductUpdateOutcome

    /**
     * The message may be null, so display code must handle that case.
     */
    data class Error(
        val message: String?
    ) : ProductUpdateOutcome
}

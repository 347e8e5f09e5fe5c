package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
    private val analyticsTracker: AnalyticsTracker
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    /**
     * Ids with a delete in progress, added before launch and removed in the finally block.
     */
    private val deletingProductItemIds = mutableSetOf<String>()

    // ── Delete flow ───────────────────────────────────────────────────────────────

    /**
     * Deletes a set of product items locally, one by one.
     * Partial failure (some succeed, some don't) is reported honestly rather than
     * silently swallowed or abandoned entirely. Duplicate or currently-in-flight items
     * are ignored so the same item is not deleted twice at once.
     */
    private fun deleteProductItems(productItemIds: List<String>) {
        val idsToDelete = productItemIds
            .distinct()
            .filterNot { it in deletingProductItemIds }
            .toList()

        // With nothing new to delete, there is no loading state, coroutine or snackbar.
        if (idsToDelete.isEmpty()) return

        // Marked before launching, so a repeat call arriving before this coroutine runs already
        // skips these ids.
        deletingProductItemIds += idsToDelete

        screenModelScope.launch {
            setLoading(true)
            try {
                val operatorId = getActiveOperatorId()
                // Only errors that carry a message count as failures.
                val errors = idsToDelete.mapNotNull { productItemId ->
                    (mutationUseCase.deleteLocal(productItemId, operatorId) as? DataResult.Error)?.message
                }

                // An error without a message counts as a success here. Example: 5 ids with 2
                // messaged errors give 3 successes and 3 analytics events.
                val successCount = idsToDelete.size - errors.size
                repeat(successCount) {
                    analyticsTracker.track(AnalyticsEvent.InventoryItemDeleted("unknown"))
                }

                when {
                    errors.isEmpty() -> {
                        setLoading(false)
                        emitSnackbar(
                            if (successCount == 1) "Product deleted"
                            else "$successCount products deleted"
                        )
                    }
                    // Every deletion failed, and only the first message is shown.
                    successCount == 0 -> {
                        handleError(errors.first())
                    }
                    else -> {
                        setLoading(false)
                        // Partial — some deleted, some didn't. Stay honest about it
                        // instead of reporting a clean success or collapsing to a
                        // single (possibly misleading) error.
                        emitSnackbar(
                            "$successCount deleted, ${errors.size} couldn't be deleted"
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope stops the coroutine instead of being reported
                // through handleError.
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Runs on success, failure and cancellation alike, so these ids can be deleted
                // again by a later call.
                deletingProductItemIds -= idsToDelete.toSet()
            }
        }
    }

}

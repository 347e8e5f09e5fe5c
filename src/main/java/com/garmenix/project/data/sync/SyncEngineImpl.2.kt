package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.models.FatalBootstrapAbort

class SyncEngineImpl(
    private val dependencies: SyncEngineDependencies,
) : SyncEngine {

    /**
     * Uploads pending local changes in a fixed order, then pulls remote data when [pullAfterPush] is set.
     */
    private suspend fun pushThenPull(businessId: String, pullAfterPush: Boolean) {
        Logger.log("SyncEngineImpl: syncAll START businessId=$businessId", "SyncEngineImpl")

        // The push stages move progress from 0 up to 0.48. Progress 1f is set only on the success
        // path at the end.
        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0f, message = "Syncing local changes...", errorMessage = null, canContinueOffline = true)

        // Upload user-made changes before loading any newly arrived data.
        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.03f, message = "Deleting removed orders...", errorMessage = null, canContinueOffline = true)
        // Deletions are pushed before any creates or updates of the same kinds.
        getPushers().orders.pushPendingOrderDeletions(businessId)
        getPushers().expenses.pushPendingExpenseDeletes(businessId)
        getPushers().categories.pushPendingFacetFlowDeletes(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.05f, message = "Uploading pending categories...", errorMessage = null, canContinueOffline = true)
        getPushers().categories.pushPendingFacetFlows(businessId)
        getPushers().categories.pushPendingFacetCategories(businessId)
        getPushers().categories.pushPendingCategoryDeletes(businessId)

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.08f, message = "Uploading pending products...", errorMessage = null, canContinueOffline = true)
        getPushers().products.pushPendingProducts(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.12f, message = "Uploading pending orders...", errorMessage = null, canContinueOffline = true)
        val unsyncedOrders = getOrderReconciler().unsyncedOrderIds(businessId)
        getPushers().orders.pushPendingOrders(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.15f, message = "Uploading pending payments...", errorMessage = null, canContinueOffline = true)
        getPushers().orders.pushPendingPayments(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.16f, message = "Uploading pending staff...", errorMessage = null, canContinueOffline = true)
        getPushers().team.pushPendingRoles(businessId)
        getPushers().team.pushPendingUsers(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.28f, message = "Uploading inventory updates...", errorMessage = null, canContinueOffline = true)
        getPushers().products.pushPendingProductUpdates(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.32f, message = "Uploading stock batch changes...", errorMessage = null, canContinueOffline = true)
        getPushers().products.pushPendingProductBatches(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.36f, message = "Reconciling missing order items...", errorMessage = null, canContinueOffline = true)
        // Uses the ids captured before the order push, not the current unsynced state.
        getOrderReconciler().reconcileMissingRemoteOrderItems(businessId, unsyncedOrders)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.44f, message = "Uploading raw materials...", errorMessage = null, canContinueOffline = true)
        // Raw materials are pushed only for businesses that sync them, but the sign-in check below
        // still runs either way.
        if (getBusinessLocal().syncsRawMaterials(businessId)) {
            getPushers().products.pushPendingRawMaterials(businessId)
        }
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.45f, message = "Uploading expenses...", errorMessage = null, canContinueOffline = true)
        dependencies.expensePolicySync.pushPending(businessId)
        getPushers().expenses.pushPendingExpenses(businessId)
        dependencies.cashSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.returnApprovalSync.pushPending(businessId)
        dependencies.returnSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.customerSync.pushPending(businessId)
        dependencies.customerSettingsSync.pushPending(businessId)
        ensureStillSignedIn()
        dependencies.receiptBrandingSync.pushPending(businessId)
        dependencies.regularOrderSync.pushPending(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.46f, message = "Uploading product variants...", errorMessage = null, canContinueOffline = true)
        // Attribute types go out before variants in each pass.
        getPushers().products.pushPendingVariantAttributeTypes(businessId)
        getPushers().products.pushPendingProductVariants(businessId)
        dependencies.sellingUnitSync.pushPending(businessId)
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.47f, message = "Uploading suppliers...", errorMessage = null, canContinueOffline = true)
        // From here on, the steps run through runPushStep with a label, while the earlier steps
        // call the pushers directly.
        runPushStep("supplier deletions") { getPushers().supply.pushPendingSupplierDeletions(businessId) }
        runPushStep("suppliers") { getPushers().supply.pushPendingSuppliers(businessId) }
        ensureStillSignedIn()

        setSyncState(isBlockingBootstrapSync = false, isRunning = true, progress = 0.48f, message = "Uploading restock requests...", errorMessage = null, canContinueOffline = true)
        runPushStep("restock request deletions") { getPushers().supply.pushPendingRestockRequestDeletions(businessId) }
        runPushStep("restock requests") { getPushers().supply.pushPendingRestockRequests(businessId) }

        runPushStep("feature usage") { getPushers().featureUsage.pushPendingFeatureVisits(businessId) }
        ensureStillSignedIn()

        // A fatal abort while pushing trial grants ends the sync before any remote pull.
        try {
            // Only FatalBootstrapAbort is caught here. Any other exception from this call, or from
            // the earlier direct push calls, leaves this function without writing a final state.
            getPushers().trialGrants.pushPendingTrialGrants()
        } catch (e: FatalBootstrapAbort) {
            Logger.logError("SyncEngineImpl: syncAll ABORTED during pushPendingTrialGrants: ${e.message}", e)
            // The abort state is marked as a blocking bootstrap sync. Offline use stays allowed
            // only when the business already has local data.
            setSyncState(
                isBlockingBootstrapSync = true,
                isRunning = false,
                progress = 0.46f,
                message = "Sync aborted",
                errorMessage = e.message,
                canContinueOffline = hasAnyLocalData(businessId),
            )
            // Returning here skips the remote pull and the completion state below.
            return
        }
        ensureStillSignedIn()

        if (pullAfterPush) {
            // When this returns false, the function returns without writing the final state, so
            // the last state set before that is kept.
            val ok = refreshRemoteData(businessId)
            if (!ok) {
                Logger.log("SyncEngineImpl: syncAll ABORTED during refreshRemoteData", "SyncEngineImpl")
                return
            }
        }

        // The message shows whether the pass also pulled remote data or only uploaded changes.
        setSyncState(isBlockingBootstrapSync = false, isRunning = false, progress = 1f, message = if (pullAfterPush) "Sync complete" else "Changes uploaded", errorMessage = null, canContinueOffline = true)
    }

}

/*
 * Sends a business's locally unsynced products, product updates, batches, raw materials with their
 * ledger rows, variant attribute types and product variants to the remote repositories. Each
 * public method reads the unsynced rows, keeps only what retryGate.due returns for that kind's
 * surface name, and for updates, batches and variants also drops items whose parent product is not
 * yet remote. It then pushes the rest and records each outcome locally and in the retry gate.
 * Because of that parent filter, dependents read before their product reaches the server are held
 * back until a later run. The surface strings passed to due, succeeded and failed must match for
 * each kind.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.models.UUID_REGEX
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.firstOrNull

private const val TAG = "ProductSyncPusher"

/**
 * Pushes pending products, product updates, batches, variants, variant attribute
 * types and raw materials (with their ledger rows) to the remote repositories.
 */
class ProductSyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val preferenceManager: AppPreferenceManager,
    private val retryGate: SyncRetryGate,
    /**
     * Looks up which parent products exist remotely, so dependent pushes
     * (variants, batches, updates) whose parent is missing are skipped.
     */
    private val remoteCatalogIds: RemoteCatalogIds,
) {
    /**
     * Each getter reads through to the shared repository holder on every access rather than
     * caching a reference.
     */
    private val productLocal get() = local.productLocal
    private val productBatchLocal get() = local.productBatchLocal
    private val productUpdateLocal get() = local.productUpdateLocal
    /**
     * These remote getters are internal so the package's top-level push helpers can reach them
     * through the pusher, as the attribute-type helper does with productVariantsRemote.
     */
    internal val productRemote get() = remote.productRemote
    internal val productBatchRemote get() = remote.productBatchRemote
    internal val productUpdatesRemote get() = remote.productUpdatesRemote
    internal val productVariantsRemote get() = remote.productVariantsRemote
    internal val rawMaterialRemote get() = remote.rawMaterialRemote
    private val rawMaterialLocal get() = local.rawMaterialLocal
    private val productVariantLocal get() = local.productVariantLocal
    private val variantAttributeTypeLocal get() = local.variantAttributeTypeLocal

    /**
     * Products are the one kind not routed through recordResults, because a successful push must
     * also rewrite the local row from the server's copy and remove the staged image file.
     */
    suspend fun pushPendingProducts(businessId: String) {
        when (val pending = productLocal.getUnsyncedProducts(businessId)) {
            is DataResult.Success -> {
                val all = pending.data
                // Rows whose id is not a UUID are corrupt and get deleted locally.
                val (corrupt, valid) = all.partition { !UUID_REGEX.matches(it.id) }
                // Only valid rows go through the retry gate, under "products" keyed by id; corrupt
                // rows are removed whatever the gate would say.
                val products = retryGate.due("products", businessId, valid) { it.id }
                // Deletion runs before the empty check below, so corrupt rows are cleared even
                // when no valid product is due.
                for (corruptProduct in corrupt) {
                    Logger.log(
                        "ProductSyncPusher: pushPendingProducts deleting corrupt local row id=${corruptProduct.id} (${corruptProduct.name})",
                        "ProductSyncPusher"
                    )
                    productLocal.deleteProduct(corruptProduct.id)
                }
                if (products.isEmpty()) return
                Logger.log(
                    "ProductSyncPusher: pushPendingProducts ${products.size} pending: ${products.map { it.name }}",
                    "ProductSyncPusher"
                )
                // Falls back to an empty string when the preference flow completes without a value
                // or emits null.
                val sessionUserId = preferenceManager.readUserId().firstOrNull() ?: ""
                // Push all pending products, at most 10 at a time. Each result keeps the product
                // that was sent, so it can be matched to its row.
                val results = pushPendingProductResults(products, sessionUserId)
                var pushed = 0
                var failed = 0
                // Results are handled one at a time after every push has finished, so the local
                // writes and retry-gate updates below never overlap.
                for ((submitted, result) in results) {
                    when (result) {
                        is DataResult.Success -> {
                            // Keep the local stock value instead of the remote one.
                            productLocal.insertProduct(
                                result.data.copy(currentStock = submitted.currentStock, pendingImagePath = null),
                            )
                            // Delete the locally staged image copy.
                            submitted.pendingImagePath?.let { path ->
                                LocalProductImageStore.delete(path)
                            }
                            // Clears this product's failure history in the gate, using the same
                            // surface name given to due.
                            retryGate.succeeded("products", submitted.id)
                            pushed++
                        }
                        is DataResult.Error -> {
                            failed++
                            Logger.logError(
                                "ProductSyncPusher: pushPendingProducts FAILED product=${submitted.id} (${submitted.name}): ${result.message}"
                            )
                            // The row stays unsynced with the error message stored, and the gate
                            // records the failure so due can decide when it is offered again.
                            productLocal.markProductSyncFailed(submitted.id, result.message)
                            retryGate.failed("products", businessId, submitted.id, result.message)
                        }
                    }
                }
                Logger.log(
                    "ProductSyncPusher: pushPendingProducts done success=$pushed failed=$failed",
                    "ProductSyncPusher"
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingProducts failed to read local unsynced products: ${pending.message}"
                )
        }
    }

    /**
     * Updates follow the generic path: read unsynced rows, keep those that are due, drop those
     * whose productId is not remote, push, then record each result.
     */
    suspend fun pushPendingProductUpdates(businessId: String) {
        when (val pending = productUpdateLocal.getUnsyncedProductUpdates(businessId)) {
            is DataResult.Success -> {
                // A failed local read skips the gate and is only logged; nothing is pushed.
                val updates = retryGate.due("product_updates", businessId, pending.data) { it.id }
                if (updates.isEmpty()) return
                Logger.log("ProductSyncPusher: pushPendingProductUpdates ${updates.size} pending", "ProductSyncPusher")

                // Updates are matched to their parent through productId.
                val pushable = withRemoteParent("pushPendingProductUpdates", "updates", businessId, updates) { it.productId }
                // Every due update may be held back, for example when none of the parents exist
                // remotely yet.
                if (pushable.isEmpty()) return

                // The surface string here must equal the one given to due above, or successes and
                // failures would be tracked under a different key from the one consulted.
                recordResults(
                    "pushPendingProductUpdates", "update", "product_updates", businessId,
                    pushProductUpdateChunks(pushable, this), { it.id },
                    { productUpdateLocal.markProductUpdateSynced(it) },
                    { id, message -> productUpdateLocal.markProductUpdateSyncFailed(id, message) },
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingProductUpdates failed to read local unsynced updates: ${pending.message}"
                )
        }
    }

    /**
     * Batches are keyed by batchId, not id, both in the retry gate and when marking rows synced or
     * failed.
     */
    suspend fun pushPendingProductBatches(businessId: String) {
        when (val pending = productBatchLocal.getUnsyncedBatches(businessId)) {
            is DataResult.Success -> {
                val batches = retryGate.due("product_batches", businessId, pending.data) { it.batchId }
                if (batches.isEmpty()) return
                Logger.log("ProductSyncPusher: pushPendingProductBatches ${batches.size} pending", "ProductSyncPusher")

                val pushable = withRemoteParent("pushPendingProductBatches", "batches", businessId, batches) { it.productId }
                if (pushable.isEmpty()) return

                recordResults(
                    "pushPendingProductBatches", "batch", "product_batches", businessId,
                    pushProductBatchChunks(pushable, this), { it.batchId },
                    { productBatchLocal.markBatchSynced(it) },
                    { id, message -> productBatchLocal.markBatchSyncFailed(id, message) },
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingProductBatches failed to read local unsynced batches: ${pending.message}"
                )
        }
    }

    /**
     * Pushes unsynced raw-material ledger rows in chunks of 10 and marks each
     * row synced or failed according to its chunk's result.
     */
    private suspend fun pushPendingRawMaterialLedger(businessId: String) {
        // A failed local read is treated as no rows, so nothing is pushed and nothing is logged.
        val rows = (rawMaterialLocal.getUnsyncedLedgerRows(businessId) as? DataResult.Success)?.data ?: emptyList()
        if (rows.isEmpty()) return
        // Each chunk is one remote call and all its rows share the outcome; with 23 rows the
        // chunks are 10, 10 and 3, and if only the second call fails, those 10 rows are marked
        // failed while the other 13 are marked synced.
        for (batchRows in rows.chunked(10)) {
            // Ledger rows do not pass through the retry gate, so every unsynced row is sent on
            // every run.
            when (val r = remote.rawMaterialLedgerRemote.pushRows(batchRows)) {
                is DataResult.Success ->
                    batchRows.forEach { row ->
                        rawMaterialLocal.markLedgerRowSynced(row.id)
                    }
                is DataResult.Error -> {
                    Logger.logError(
                        "ProductSyncPusher: pushPendingRawMaterialLedger FAILED ${batchRows.size} rows: ${r.message}"
                    )
                    // Every row in the failed chunk gets the same message, even if only one of
                    // them caused it.
                    batchRows.forEach { row ->
                        rawMaterialLocal.markLedgerRowSyncFailed(row.id, r.message)
                    }
                }
            }
        }
    }

    suspend fun pushPendingRawMaterials(businessId: String) {
        // Ledger rows are pushed before the raw materials themselves.
        pushPendingRawMaterialLedger(businessId)

        // The raw materials are read and pushed whatever the ledger outcome, even if every ledger
        // chunk failed.
        when (val pending = rawMaterialLocal.getUnsyncedRawMaterials(businessId)) {
            is DataResult.Success -> {
                val materials = retryGate.due("raw_materials", businessId, pending.data) { it.id }
                if (materials.isEmpty()) return
                Logger.log("ProductSyncPusher: pushPendingRawMaterials ${materials.size} pending", "ProductSyncPusher")
                // Raw materials have no parent-product filter, so every due material is pushed.
                recordResults(
                    "pushPendingRawMaterials", "material", "raw_materials", businessId,
                    pushPendingRawMaterialResults(this, materials), { it.id },
                    { rawMaterialLocal.markRawMaterialSynced(it) },
                    { id, message -> rawMaterialLocal.markRawMaterialSyncFailed(id, message) },
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingRawMaterials failed to read local unsynced raw materials: ${pending.message}"
                )
        }
    }

    /**
     * Attribute types also skip the parent filter and are upserted through productVariantsRemote
     * by the helper.
     */
    suspend fun pushPendingVariantAttributeTypes(businessId: String) {
        when (val pending = variantAttributeTypeLocal.getUnsyncedAttributeTypes(businessId)) {
            is DataResult.Success -> {
                val items = retryGate.due("variant_attribute_types", businessId, pending.data) { it.id }
                if (items.isEmpty()) return
                Logger.log(
                    "ProductSyncPusher: pushPendingVariantAttributeTypes ${items.size} pending",
                    "ProductSyncPusher"
                )
                recordResults(
                    "pushPendingVariantAttributeTypes", "attributeType", "variant_attribute_types", businessId,
                    pushPendingVariantAttributeTypeResults(this, items), { it.id },
                    { variantAttributeTypeLocal.markAttributeTypeSynced(it) },
                    { id, message -> variantAttributeTypeLocal.markAttributeTypeSyncFailed(id, message) },
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingVariantAttributeTypes failed to read local unsynced attribute types: ${pending.message}"
                )
        }
    }

    suspend fun pushPendingProductVariants(businessId: String) {
        when (val pending = productVariantLocal.getUnsyncedVariants(businessId)) {
            is DataResult.Success -> {
                val variants = retryGate.due("product_variants", businessId, pending.data) { it.id }
                if (variants.isEmpty()) return
                Logger.log("ProductSyncPusher: pushPendingProductVariants ${variants.size} pending", "ProductSyncPusher")

                // Variants are matched to their parent through parentProductId rather than
                // productId.
                val pushable = withRemoteParent("pushPendingProductVariants", "variants", businessId, variants) { it.parentProductId }
                if (pushable.isEmpty()) return

                recordResults(
                    "pushPendingProductVariants", "variant", "product_variants", businessId,
                    pushPendingProductVariantResults(pushable), { it.id },
                    { productVariantLocal.markVariantSynced(it) },
                    { id, message -> productVariantLocal.markVariantSyncFailed(id, message) },
                )
            }
            is DataResult.Error ->
                Logger.logError(
                    "ProductSyncPusher: pushPendingProductVariants failed to read local unsynced variants: ${pending.message}"
                )
        }
    }

    /**
     * Keeps the items whose parent product already exists remotely; the others are held back, not
     * marked failed, and are due again on the next run. When the remote lookup gives no answer,
     * every item is pushed unfiltered, and an item whose parent is missing comes back as an Error
     * that counts against it in the retry gate. The skip count is logged only when filtering ran.
     */
    private suspend fun <T> withRemoteParent(
        step: String,
        noun: String,
        businessId: String,
        items: List<T>,
        parentId: (T) -> String,
    ): List<T> {
        // The candidate list is built from every item and may repeat a parent id when several
        // items share one product.
        val remoteProductIds = remoteCatalogIds.fetchRemoteProductIds(businessId, items.map(parentId))
            ?: return items
        // For variants with parents A, A, B, C, C and a remote set {A, C}, four items remain and
        // the log reports skipping 1.
        val pushable = items.filter { parentId(it) in remoteProductIds }
        // The skip is logged only when at least one item was dropped.
        if (pushable.size != items.size) {
            Logger.log(
                "ProductSyncPusher: $step skipping ${items.size - pushable.size} " +
                    "$noun because their parent product is missing remotely",
                "ProductSyncPusher"
            )
        }
        return pushable
    }

    /**
     * Handles the push results one by one after all pushes finish, so local writes and retry-gate
     * updates never run concurrently: each item is marked synced or failed locally and in the
     * retry gate under [surface], then the tally is logged.
     */
    private suspend fun <T> recordResults(
        step: String,
        noun: String,
        surface: String,
        businessId: String,
        results: List<Pair<T, DataResult<*>>>,
        key: (T) -> String,
        markSynced: suspend (String) -> Unit,
        markFailed: suspend (String, String) -> Unit,
    ) {
        var pushed = 0
        var failed = 0
        for ((submitted, result) in results) {
            // The key selector decides which id is marked and gate-tracked, so batches report
            // batchId here while the other kinds report id.
            val id = key(submitted)
            when (result) {
                is DataResult.Success -> {
                    // The local row is marked synced before the gate entry is cleared.
                    pushed++
                    markSynced(id)
                    retryGate.succeeded(surface, id)
                }
                is DataResult.Error -> {
                    failed++
                    Logger.logError("ProductSyncPusher: $step FAILED $noun=$id: ${result.message}")
                    // The local row is marked failed with the remote message before the failure is
                    // reported to the gate under the same surface.
                    markFailed(id, result.message)
                    retryGate.failed(surface, businessId, id, result.message)
                }
            }
        }
        // The tally covers only the items that were pushed; items held back by the gate or the
        // parent filter are not counted.
        Logger.log("ProductSyncPusher: $step done success=$pushed failed=$failed", "ProductSyncPusher")
    }
}

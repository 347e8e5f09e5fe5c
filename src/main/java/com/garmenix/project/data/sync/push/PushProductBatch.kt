/*
 * Sends one product batch through the pusher's batch remote and pairs that batch with the result
 * it returns, so callers can tell which batch succeeded.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun pushProductBatch(
    batch: ProductBatchDomain,
    pusher: ProductSyncPusher
): Pair<ProductBatchDomain, DataResult<Boolean>> =
    batch to pusher.productBatchRemote.pushProductBatch(batch)

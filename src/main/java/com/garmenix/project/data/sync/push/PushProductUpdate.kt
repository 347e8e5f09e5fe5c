/*
 * Sends one product update to the remote create call and pairs the original update with the
 * result, which carries the update the remote returns.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun pushProductUpdate(
    update: ProductUpdateDomain,
    pusher: ProductSyncPusher
): Pair<ProductUpdateDomain, DataResult<ProductUpdateDomain>> =
    update to pusher.productUpdatesRemote.createProductUpdate(update)

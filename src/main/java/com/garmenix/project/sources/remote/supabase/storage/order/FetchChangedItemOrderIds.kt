/*
 * Asks selectChangedOrderIds about this source's orderItems for one business since an instant,
 * returning the order ids as a set.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.sync.selectChangedOrderIds
import kotlin.time.Instant

internal suspend fun OrderNetworkDataSourceImpl.fetchChangedItemOrderIds(
    businessId: String,
    since: Instant,
): Set<String> = supabase.selectChangedOrderIds(
    orderItems,
    businessId,
    since,
)

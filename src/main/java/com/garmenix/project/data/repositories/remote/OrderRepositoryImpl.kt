package com.garmenix.project.data.repositories.remote

import com.garmenix.project.domain.models.supabase.OrderItemDomain

private const val BATCH_QUERY_CHUNK_SIZE = 25

/**
 * Stable sort with false before true puts unattached items first, each group keeping its order.
 */
internal fun List<OrderItemDomain>.parentsFirst(): List<OrderItemDomain> = sortedBy { it.attachedToItemId != null }

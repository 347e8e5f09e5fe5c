package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

/**
 * The Supabase gateway for regular orders: pushes one order and fetches the orders
 * changed since a watermark.
 */
interface RegularOrderRepository {
    suspend fun push(order: RegularOrderDomain): DataResult<Unit>
    /**
     * Takes the watermark as a kotlin.time Instant. The list holds orders changed since it.
     */
    suspend fun fetch(businessId: String, since: Instant): DataResult<List<RegularOrderDomain>>
}

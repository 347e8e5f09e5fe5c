/*
 * Declares suspending order lookups: by business id returning a plain list, or by user id
 * returning the list wrapped in DataResult.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

/** Hydrate order history. */
interface CatalogOrderHydrator {
    suspend fun getOrdersForBusiness(businessId: String): List<OrderDomain>

    suspend fun getOrdersForUser(userId: String): DataResult<List<OrderDomain>>
}

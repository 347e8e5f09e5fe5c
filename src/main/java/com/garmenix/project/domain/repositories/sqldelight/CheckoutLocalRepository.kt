/*
 * Declares one local write that saves an order together with its items and payments;
 * removedItemIds defaults to an empty set.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

interface CheckoutLocalRepository {
    suspend fun saveOrderWithItemsAndPayments(order: OrderDomain, removedItemIds: Set<String> = emptySet()): DataResult<Boolean>
}

/*
 * Creates or updates one supplier remotely, choosing update when its id is already in the fetched
 * remote map, and returns the supplier paired with the outcome.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun pushSupplier(
    supplier: SupplierDomain,
    existingRemoteSuppliers: Map<String, SupplierDomain>,
    pusher: SupplySyncPusher
): Pair<SupplierDomain, DataResult<Boolean>> {
    val result = if (existingRemoteSuppliers.containsKey(supplier.id)) {
        pusher.supplierRemote.updateSupplier(supplier)
    } else {
        pusher.supplierRemote.createSupplier(supplier)
    }
    return supplier to result
}

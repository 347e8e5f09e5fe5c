package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Persiste el pedido del checkout y devuelve el resultado de persistCheckoutOrder sin cambios.
 */
internal suspend fun CatalogScreenModel.saveOrderServicesResult(
    order: OrderDomain,
    removedItemIds: Set<String>
): DataResult<Boolean> = persistCheckoutOrder(order, removedItemIds)

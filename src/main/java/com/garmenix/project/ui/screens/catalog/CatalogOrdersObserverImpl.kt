/*
 * Emits a business's hydrated orders whenever its local orders, items or payments change, using
 * the three merged flows only as change signals.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge

/**
 * Observa cambios en BD local (debounced) y ofrece órdenes completas.
 */
class CatalogOrdersObserverImpl(
    private val orderLocal: OrderLocalRepository,
    private val paymentLocal: PaymentLocalRepository,
    private val hydrator: CatalogOrderHydrator,
) : CatalogOrdersObserver {

    override fun observe(businessId: String): Flow<List<OrderDomain>> =
        merge(
            orderLocal.observeOrdersByBusinessId(businessId),
            orderLocal.observeOrderItemsByBusinessId(businessId),
            paymentLocal.observePaymentsByBusinessId(businessId),
        )
            .debounce(ORDER_CHANGE_DEBOUNCE_MS.toDuration(DurationUnit.MILLISECONDS))
            .mapLatest { hydrator.getOrdersForBusiness(businessId) }
            .distinctUntilChanged()
}

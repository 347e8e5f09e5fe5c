/*
 * Converts each list from the source flow of payment entities into a list of domain payments as it
 * arrives; nothing runs until collect is called.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.PaymentEntity
import com.garmenix.project.domain.models.supabase.PaymentDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePaymentsByOrderIdFlow(
    private val source: Flow<List<PaymentEntity>>
) : Flow<List<PaymentDomain>> {
    override suspend fun collect(collector: FlowCollector<List<PaymentDomain>>) {
        // The mapped list keeps the source order and length, so two entities give two domain
        // payments in the same order.
        source.collect { entities ->
            collector.emit(entities.map { it.toDomain() })
        }
    }
}

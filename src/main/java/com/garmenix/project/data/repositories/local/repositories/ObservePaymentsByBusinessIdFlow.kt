/*
 * Turns a flow of payment entity lists into a flow of domain payment lists; each collect call
 * starts its own collection of the source.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.PaymentEntity
import com.garmenix.project.domain.models.supabase.PaymentDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePaymentsByBusinessIdFlow(
    private val source: Flow<List<PaymentEntity>>
) : Flow<List<PaymentDomain>> {
    override suspend fun collect(collector: FlowCollector<List<PaymentDomain>>) {
        // Each emitted list is mapped element by element into a new list, so an empty source list
        // emits an empty list.
        source.collect { entities ->
            collector.emit(entities.map { it.toDomain() })
        }
    }
}

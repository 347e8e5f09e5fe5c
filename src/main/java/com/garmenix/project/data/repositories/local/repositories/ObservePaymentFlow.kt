package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.PaymentEntity
import com.garmenix.project.domain.models.supabase.PaymentDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePaymentFlow(
    private val source: Flow<PaymentEntity?>
) : Flow<PaymentDomain?> {
    override suspend fun collect(collector: FlowCollector<PaymentDomain?>) {
        // A null entity is emitted as null rather than skipped, so collectors see when the payment
        // is absent.
        source.collect { entity ->
            collector.emit(entity?.toDomain())
        }
    }
}

package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Lista pagos locales de una orden. */
internal fun PaymentLocalRepositoryImpl.paymentsByOrderId(orderId: String): Flow<List<PaymentDomain>> =
    database.dbQuery
        .getPaymentsByOrderId(orderId)
        .asFlow()
        .mapToList(ioDispatcher)
        .map { entities -> entities.map { it.toDomain() } }

/*
 * Bridges order returns between the domain layer and a remote data source, mapping models to and
 * from DTOs and turning NetworkResult into DataResult with message and cause kept. A save sends
 * header, lines and ledger in one call, while a load fetches three flat lists per business and
 * joins them by return id.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.repositories.supabase.OrderReturnRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.returns.OrderReturnNetworkDataSource

class OrderReturnRepositoryImpl(
    private val network: OrderReturnNetworkDataSource
) : OrderReturnRepository {

    override suspend fun pushReturn(orderReturn: OrderReturnDomain): DataResult<Unit> {
        // Header, lines and ledger are mapped separately and passed together, so the data source
        // receives the whole return in a single request.
        return when (val result = network.recordReturn(
            orderReturn.toDto(),
            orderReturn.lines.map { it.toDto() },
            orderReturn.ledger.map { it.toDto() }
        )) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(result.message, result.cause)
        }
    }

    override suspend fun undoExchangeReturn(returnId: String): DataResult<Unit> {
        return when (val result = network.undoExchangeReturn(returnId)) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(result.message, result.cause)
        }
    }

    override suspend fun fetchReturns(businessId: String): DataResult<List<OrderReturnDomain>> {
        // The three fetches run one after another, and all three are made even when an earlier one
        // has failed.
        val headersResult = network.fetchReturns(businessId)
        val linesResult = network.fetchReturnLines(businessId)
        val ledgerResult = network.fetchCreditLedger(businessId)
        // Errors are checked in the order headers, lines, ledger, so only the first failure's
        // message and cause are returned.
        return when {
            headersResult is NetworkResult.Error -> DataResult.Error(headersResult.message, headersResult.cause)
            linesResult is NetworkResult.Error -> DataResult.Error(linesResult.message, linesResult.cause)
            ledgerResult is NetworkResult.Error -> DataResult.Error(ledgerResult.message, ledgerResult.cause)
            headersResult is NetworkResult.Success && linesResult is NetworkResult.Success && ledgerResult is NetworkResult.Success -> {
                val linesByReturn = linesResult.data.map { it.toDomain() }.groupBy { it.returnId }
                val ledgerByReturn = ledgerResult.data.map { it.toDomain() }.groupBy { it.returnId }
                DataResult.Success(
                    headersResult.data.map { dto ->
                        val withLines = dto.toDomain(linesByReturn[dto.id].orEmpty())
                        withLines.copy(ledger = ledgerByReturn[dto.id].orEmpty())
                    }
                )
            }
            else -> DataResult.Error("Could not load returns")
        }
    }
}

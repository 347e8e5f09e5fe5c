/*
 * Pushes raw material ledger rows to a remote data source, mapping each domain row to a DTO and
 * sending the whole list in one insertRows call.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialLedgerRowDomain
import com.garmenix.project.domain.repositories.supabase.RawMaterialLedgerRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialLedgerNetworkDataSource

class RawMaterialLedgerRepositoryImpl(
    private val network: RawMaterialLedgerNetworkDataSource
) : RawMaterialLedgerRepository {

    override suspend fun pushRows(rows: List<RawMaterialLedgerRowDomain>): DataResult<Unit> {
        // Success yields Unit, and failure is reported as a DataResult error carrying only the
        // message.
        return when (val result = network.insertRows(rows.map { it.toDto() })) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(result.message)
        }
    }
}

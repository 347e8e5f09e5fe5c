/*
 * Declares the one remote write for raw-material ledger rows: a batch insert that reports only
 * success or failure through NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.rawmaterial

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialLedgerRowDto

interface RawMaterialLedgerNetworkDataSource {
    suspend fun insertRows(rows: List<RawMaterialLedgerRowDto>): NetworkResult<Unit>
}

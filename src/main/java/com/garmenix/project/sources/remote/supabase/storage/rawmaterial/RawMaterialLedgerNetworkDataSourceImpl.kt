/*
 * Writes raw-material ledger rows to a Supabase Postgrest table in one batched upsert keyed on id.
 */
package com.garmenix.project.sources.remote.supabase.storage.rawmaterial

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.RawMaterialLedgerRowDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

class RawMaterialLedgerNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : RawMaterialLedgerNetworkDataSource {

    override suspend fun insertRows(rows: List<RawMaterialLedgerRowDto>): NetworkResult<Unit> {
        // The Postgrest call runs inside safeApiCall with the token interceptor, and safeApiCall
        // yields the NetworkResult returned here.
        return safeApiCall(tokenInterceptor) {
            // Rows already present (same id) are skipped rather than overwritten
            supabase.from(TABLE).upsert(rows) {
                onConflict = "id"
                // With onConflict on id, sending the same batch again after a failed or retried
                // call leaves the rows already stored unchanged.
                ignoreDuplicates = true
            }
            // The explicit Unit makes Unit the block's value in place of the upsert's result,
            // which matches NetworkResult<Unit>.
            Unit
        }
    }

    private companion object {
        const val TABLE = "raw_material_updates"
    }
}

/*
 * Declares one suspend call that sends a list of raw-material ledger rows and reports only success
 * or failure through DataResult<Unit>.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialLedgerRowDomain
import com.garmenix.project.domain.utils.DataResult

/** Pushes raw-material ledger rows to Supabase. */
interface RawMaterialLedgerRepository {
    suspend fun pushRows(rows: List<RawMaterialLedgerRowDomain>): DataResult<Unit>
}

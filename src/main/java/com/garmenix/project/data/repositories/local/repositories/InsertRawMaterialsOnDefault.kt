/*
 * Merges a batch of raw materials into the local database on the Default dispatcher without losing
 * local quantity changes that have not been synced yet. Records are split into transactions, each
 * record's pending delta is added to its quantity, and the row is either updated or inserted. Any
 * exception ends as an Error result.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RawMaterialLocalRepositoryImpl.insertRawMaterialsOnDefault(
    rawMaterials: List<RawMaterialDomain>
): DataResult<Boolean> = withContext(Dispatchers.Default) {
    try {
        rawMaterials
            .distinctBy { it.id }
            .chunked(250)
            .forEach { chunk ->
                database.dbQuery.transaction {
                    chunk.forEach { raw ->
                        // Add local quantity changes that have not been synced yet
                        val pendingDelta =
                            database.dbQuery.pendingRawMaterialDelta(raw.id)
                                .executeAsOne()

                        // For example, an incoming quantity of 10 with a pending delta of -3 is
                        // stored as 7.
                        val quantity = (raw.quantity + pendingDelta).toDouble()

                        val existing =

                            database.dbQuery.getRawMaterialById(raw.id)
                                .executeAsOneOrNull()

                        // Unsynced local rows keep their timestamp; only the quantity is updated
                        if (existing != null && existing.is_synced == 0L) {
                            database.dbQuery.updateRawMaterialQuantity(
                                quantity,
                                existing.lastUpdated,
                                raw.id
                            )
                        } else {
                            // Reached when there is no row for this id yet or the existing row is
                            // already synced.
                            database.dbQuery.insertRawMaterial(
                                raw.copy(quantity = quantity).toLocal()
                            )
                        }
                    }
                }
            }

        DataResult.Success(true)
    } catch (e: Exception) {
        // Each chunk commits on its own, so a failure in a later chunk leaves the earlier chunks
        // written.
        DataResult.Error(e.message.toString())
    }
}

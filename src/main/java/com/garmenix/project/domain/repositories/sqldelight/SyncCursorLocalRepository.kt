/*
 * Declares storage of sync cursors keyed by business and table name, with a bulk clear for a whole
 * business.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.SyncCursorDomain
import com.garmenix.project.domain.utils.DataResult

interface SyncCursorLocalRepository {
    suspend fun getCursor(businessId: String, tableName: String): DataResult<SyncCursorDomain?>
    suspend fun saveCursor(cursor: SyncCursorDomain): DataResult<Unit>
    suspend fun clearCursors(businessId: String): DataResult<Unit>
}

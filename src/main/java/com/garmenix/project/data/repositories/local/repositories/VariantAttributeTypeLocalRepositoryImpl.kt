package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class VariantAttributeTypeLocalRepositoryImpl(driverFactory: DatabaseDriverFactory): VariantAttributeTypeLocalRepository {

    /**
     * Each repository instance builds its own Database from the factory it receives.
     */
    private val database = Database(driverFactory)

    override suspend fun insertAttributeType(attrType: VariantAttributeTypeDomain): DataResult<Boolean> = retryOnSqliteBusy(
        "VariantAttributeTypeLocalRepositoryImpl.insertAttributeType", attrType.id) {
        // The dispatcher switch sits inside the retryOnSqliteBusy block, so every run of the block
        // does its work on Dispatchers.Default.
        withContext(Dispatchers.Default) {
            try {
                // Only this insert path logs; the synced insert and the other writes run without
                // logging.
                Logger.log("VariantAttrTypeRepo.insert id=${attrType.id} name=${attrType.name}", "VariantAttrTypeRepo")
                database.dbQuery.insertVariantAttributeType(attrType.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // A message of null becomes the literal text "null", so callers always get a
                // non-null error string.
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun insertAttributeTypeSynced(attrType: VariantAttributeTypeDomain): DataResult<Boolean> = retryOnSqliteBusy(
        "VariantAttributeTypeLocalRepositoryImpl.insertAttributeTypeSynced", attrType.id) {
        withContext(Dispatchers.Default) {
            try {
                // The flag is forced after mapping, so the stored row has is_synced = 1 whatever
                // value toLocal produced.
                database.dbQuery.insertVariantAttributeType(attrType.toLocal().copy(is_synced = 1L))
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getAttributeTypesByBusinessId(businessId: String): DataResult<List<VariantAttributeTypeDomain>> = withContext(Dispatchers.Default) {
        try {
            val types = database.dbQuery.getAttributeTypesByBusinessId(businessId).executeAsList()
            // No matching rows gives Success with an empty list, not an Error.
            DataResult.Success(types.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getAttributeTypeById(id: String): DataResult<VariantAttributeTypeDomain?> = withContext(Dispatchers.Default) {
        try {
            // SQLDelight returns null when no row matches and throws when more than one does; that
            // throw is caught below and returned as an Error.
            val type = database.dbQuery.getAttributeTypeById(id).executeAsOneOrNull()
            DataResult.Success(type?.toDomain())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteAttributeType(id: String): DataResult<Boolean> = retryOnSqliteBusy(
        "VariantAttributeTypeLocalRepositoryImpl.deleteAttributeType", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.deleteAttributeType(id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * This read does not go through retryOnSqliteBusy, unlike the mark methods that record each
     * row's outcome.
     */
    override suspend fun getUnsyncedAttributeTypes(businessId: String): DataResult<List<VariantAttributeTypeDomain>> = withContext(Dispatchers.Default) {
        try {
            val types = database.dbQuery.getUnsyncedAttributeTypes(businessId).executeAsList()
            DataResult.Success(types.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markAttributeTypeSynced(id: String): DataResult<Boolean> = retryOnSqliteBusy(
        "VariantAttributeTypeLocalRepositoryImpl.markAttributeTypeSynced", id) {
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markAttributeTypeSynced(id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun markAttributeTypeSyncFailed(id: String, error: String): DataResult<Boolean> = retryOnSqliteBusy(
        "VariantAttributeTypeLocalRepositoryImpl.markAttributeTypeSyncFailed", id) {
        withContext(Dispatchers.Default) {
            try {
                // The error text goes first and the id second, matching the parameter order of the
                // generated query.
                database.dbQuery.markAttributeTypeSyncFailed(error, id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Not suspend and not wrapped in DataResult, so query or mapping exceptions reach the
     * collector; the list is queried again and re-emitted each time SQLDelight reports a change to
     * the query's tables.
     */
    override fun observeAttributeTypesByBusinessId(businessId: String): Flow<List<VariantAttributeTypeDomain>> {
        return database.dbQuery.getAttributeTypesByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
    }
}

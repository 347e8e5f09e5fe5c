package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toFlowDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.mapper.toRootCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FacetFlowLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : FacetFlowLocalRepository {

    /**
     * Built once per repository from the injected factory; every method below goes through this
     * instance's dbQuery.
     */
    val database = Database(driverFactory)

    /**
     * Only the root category derived from the flow is written; other categories of the flow are
     * written separately through insertCategory. updateFacetFlow delegates here, so an update runs
     * the same insertCategory statement.
     */
    override suspend fun insertFacetFlow(facetFlow: FacetFlowDomain): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        return@withContext try {
            val rootCategory = facetFlow.toRootCategoryDomain()
            database.dbQuery.insertCategory(rootCategory.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            // If the exception has no message, toString on the null message yields the text
            // "null", so callers can get an Error whose text is just "null".
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertFacetFlowUnsynced(facetFlow: FacetFlowDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            val rootCategory = facetFlow.toRootCategoryDomain()
            // Same as insertFacetFlow except that toLocal receives false instead of its default
            // argument.
            database.dbQuery.insertCategory(rootCategory.toLocal(false))
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updateFacetFlow(facetFlow: FacetFlowDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The inner call already catches its own exceptions and returns a DataResult, so its
            // Success or Error is passed back unchanged; this catch only sees what escapes that
            // call.
            insertFacetFlow(facetFlow)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updateFacetFlowUnsynced(facetFlow: FacetFlowDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Delegates like updateFacetFlow, keeping the false toLocal flag of
            // insertFacetFlowUnsynced.
            insertFacetFlowUnsynced(facetFlow)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getFacetFlowById(flowId: String): DataResult<FacetFlowDomain?> = withContext(Dispatchers.Default) {
        try {
            // No matching row gives Success(null), not Error; executeAsOneOrNull throws if the
            // query returns more than one row, and that is reported as Error.
            val rootCategory = database.dbQuery.getFlowRootCategoryById(flowId).executeAsOneOrNull()
            val facetFlow = rootCategory?.toDomain()?.toFlowDomain()
            DataResult.Success(facetFlow)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getFacetFlowsByBusinessId(businessId: String): DataResult<List<FacetFlowDomain>> = withContext(Dispatchers.Default) {
        try {
            val rootCategories = database.dbQuery.getFlowRootCategoriesByBusinessId(businessId).executeAsList()
            val facetFlows = rootCategories.map { it.toDomain().toFlowDomain() }
            DataResult.Success(facetFlows)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteFacetFlow(flowId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // A flow is removed by deleting its root category row by the flow id; what happens to
            // its child categories depends on the deleteCategory statement.
            database.dbQuery.deleteCategory(flowId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun softDeleteFacetFlow(flowId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Runs softDeleteCategory instead of the hard delete used by deleteFacetFlow.
            database.dbQuery.softDeleteCategory(flowId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getPendingDeleteFacetFlows(businessId: String): DataResult<List<FacetFlowDomain>> = withContext(Dispatchers.Default) {
        try {
            // Reads root categories through the pending-delete query, so these flows come from
            // rows handled by softDeleteFacetFlow or softDeleteCategory, depending on that query.
            val rootCategories = database.dbQuery.getPendingDeleteFlowRootCategories(businessId).executeAsList()
            val facetFlows = rootCategories.map { it.toDomain().toFlowDomain() }
            DataResult.Success(facetFlows)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUnsyncedFacetFlows(businessId: String): DataResult<List<FacetFlowDomain>> = withContext(Dispatchers.Default) {
        try {
            val rootCategories = database.dbQuery.getUnsyncedFlowRootCategories(businessId).executeAsList()
            val facetFlows = rootCategories.map { it.toDomain().toFlowDomain() }
            DataResult.Success(facetFlows)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markFacetFlowSynced(flowId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Uses the category-level query with the flow id, because the flow's state lives on
            // its root category row.
            database.dbQuery.markCategorySynced(flowId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markFacetFlowSyncFailed(flowId: String, error: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The generated query takes the error text first and the id second; both are Strings,
            // so swapping them would still compile.
            database.dbQuery.markCategorySyncFailed(error, flowId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    // ========== Category CRUD Operations ==========

    override suspend fun insertCategory(category: FacetFlowCategoryDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        // Writes one category with toLocal's default flag; insertCategoryUnsynced is the same call
        // with false.
        try {
            database.dbQuery.insertCategory(category.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertCategoryUnsynced(category: FacetFlowCategoryDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.insertCategory(category.toLocal(false))
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getCategoryById(categoryId: String): DataResult<FacetFlowCategoryDomain?> = withContext(Dispatchers.Default) {
        try {
            // Returns Success(null) when the id is unknown, the same way getFacetFlowById does.
            val category = database.dbQuery.getCategoryById(categoryId).executeAsOneOrNull()
            DataResult.Success(category?.toDomain())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getCategoriesByFlowId(flowId: String): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            val categories = database.dbQuery.getCategoriesByFlowId(flowId).executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getCategoriesByBusinessId(businessId: String): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            val categories = database.dbQuery.getCategoriesByBusinessId(businessId).executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getRootCategories(): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            // Takes no business id, so any scoping of the result is done inside the
            // getRootCategories query.
            val categories = database.dbQuery.getRootCategories().executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getChildCategories(parentCategoryId: String): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            // Returns only the rows the query links to this parent id; an unknown parent gives an
            // empty list.
            val categories = database.dbQuery.getChildCategories(parentCategoryId).executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteCategory(categoryId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.deleteCategory(categoryId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun softDeleteCategory(categoryId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.softDeleteCategory(categoryId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getPendingDeleteCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            val categories = database.dbQuery.getPendingDeleteCategories(businessId).executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUnsyncedCategories(businessId: String): DataResult<List<FacetFlowCategoryDomain>> = withContext(Dispatchers.Default) {
        try {
            val categories = database.dbQuery.getUnsyncedCategories(businessId).executeAsList()
            DataResult.Success(categories.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markCategorySynced(categoryId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.markCategorySynced(categoryId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markCategorySyncFailed(categoryId: String, error: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Arguments follow the same error-then-id order as markFacetFlowSyncFailed.
            database.dbQuery.markCategorySyncFailed(error, categoryId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    /**
     * Not suspend and does no work until collected; each emission re-runs the query on
     * Dispatchers.Default and yields null while the flow's row is missing.
     */
    override fun observeFacetFlow(flowId: String): Flow<FacetFlowDomain?> {
        return database.dbQuery.getFlowRootCategoryById(flowId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { rootCategory -> rootCategory?.toDomain()?.toFlowDomain() }
    }

    /**
     * Emits the whole mapped list again after every change the query is notified of, not only the
     * rows that changed.
     */
    override fun observeFacetFlowsByBusinessId(businessId: String): Flow<List<FacetFlowDomain>> {
        return database.dbQuery.getFlowRootCategoriesByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rootCategories -> rootCategories.map { it.toDomain().toFlowDomain() } }
    }

    override fun observeCategoriesByFlowId(flowId: String): Flow<List<FacetFlowCategoryDomain>> {
        return database.dbQuery.getCategoriesByFlowId(flowId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { categories -> categories.map { it.toDomain() } }
    }

    /**
     * All three moves run in one transaction, so products, raw materials and expenses are moved
     * together or, if any statement throws, all of them are rolled back and Error is returned. For
     * example, fromCategoryIds [a, b] and toCategoryId c re-point records of all three kinds from
     * a or b to c. The source categories themselves are not deleted here.
     */
    override suspend fun moveCategoryRecords(fromCategoryIds: List<String>, toCategoryId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.transaction {
                database.dbQuery.moveProductsToCategory(toCategoryId, fromCategoryIds)
                database.dbQuery.moveRawMaterialsToCategory(toCategoryId, fromCategoryIds)
                database.dbQuery.moveExpensesToCategory(toCategoryId, fromCategoryIds)
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
    /**
     * The whole list is applied in one transaction, so an exception on any category rolls back the
     * inserts already made for earlier ones. For example, with three remote categories of which
     * one has local changes still pending, two are written, the pending one keeps its local row,
     * and the result is still Success(true).
     */
    override suspend fun insertCategoriesFromRemote(categories: List<FacetFlowCategoryDomain>): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.transaction {
                categories.forEach { category ->
                    // Local changes still waiting to sync are not overwritten by remote data
                    val hasPendingCategoryChanges = database.dbQuery.isCategoryPendingSync(category.id).executeAsOne()
                    // The query result is compared with zero, so any non-zero count counts as a
                    // pending change and the remote copy is skipped. Rows that are written use
                    // toLocal's default flag.
                    if (hasPendingCategoryChanges == 0L) {
                        database.dbQuery.insertCategory(category.toLocal())
                    }
                }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun pruneCategoriesMissingRemotely(
        businessId: String,
        remoteIds: Set<String>
    ): DataResult<Int> = withContext(Dispatchers.Default) {
        try {
            // Only ids returned by the synced-ids query can be pruned, so rows outside that query
            // are never deleted here. For example, local synced ids {a, b, c} and remoteIds {a, c,
            // d} give staleIds [b]; an empty remoteIds marks every returned id as stale.
            val staleIds = database.dbQuery.getSyncedCategoryIdsByBusinessId(businessId)
                .executeAsList()
                .filterNot { it in remoteIds }

            // The deletes share one transaction, so either all stale ids are removed or none are.
            database.dbQuery.transaction {
                staleIds.forEach { staleId ->
                    database.dbQuery.deleteCategory(staleId)
                }
            }

            // Reports how many ids were passed to deleteCategory, not a row count returned by the
            // database.
            DataResult.Success(staleIds.size)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}

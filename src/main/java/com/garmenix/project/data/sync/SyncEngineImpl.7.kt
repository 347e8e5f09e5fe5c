package com.garmenix.project.data.sync

import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.Job

class SyncEngineImpl : SyncEngine {

    private var activeSyncJob: Job? = null

    /**
     * Devuelve las tablas núcleo del bootstrap local (business, roles y usuarios)
     * que todavía no tienen datos para el negocio.
     */
    private suspend fun getMissingBootstrapCoreTables(businessId: String): List<String> {
        // Names are added in the fixed order business, roles, users; an empty result means all
        // three have data.
        val missing = mutableListOf<String>()

        val businessResult = getBusinessLocal().getBusinessById(businessId)
        // A failed local read counts as no business, so errors put the table in the missing list
        // rather than being reported.
        val hasBusiness = when (businessResult) {
            is DataResult.Success -> businessResult.data != null
            is DataResult.Error -> false
        }
        if (!hasBusiness) missing += "business"

        val rolesResult = getRoleLocal().getRolesByBusinessId(businessId)
        val hasRoles = when (rolesResult) {
            is DataResult.Success -> rolesResult.data.isNotEmpty()
            is DataResult.Error -> false
        }
        if (!hasRoles) missing += "roles"

        val usersResult = getUserLocal().getUsersByBusinessId(businessId)
        val hasUsers = when (usersResult) {
            is DataResult.Success -> usersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }
        if (!hasUsers) missing += "users"

        return missing
    }

    /**
     * Determina si la base local tiene cualquier información relevante del negocio.
     */
    private suspend fun hasAnyLocalData(businessId: String): Boolean {
        val businessResult = getBusinessLocal().getBusinessById(businessId)
        val hasBusiness = when (businessResult) {
            is DataResult.Success -> businessResult.data != null
            is DataResult.Error -> false
        }

        val ordersResult = getOrderLocal().getOrdersByBusinessId(businessId)
        val hasOrders = when (ordersResult) {
            is DataResult.Success -> ordersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val productsResult = getProductLocal().getProductsByBusinessId(businessId)
        val hasProducts = when (productsResult) {
            is DataResult.Success -> productsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val rawMaterialsResult = getRawMaterialLocal().getRawMaterialsByBusinessId(businessId)
        val hasRawMaterials = when (rawMaterialsResult) {
            is DataResult.Success -> rawMaterialsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val facetFlowsResult = getFacetFlowLocal().getFacetFlowsByBusinessId(businessId)
        val hasFacetFlows = when (facetFlowsResult) {
            is DataResult.Success -> facetFlowsResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        val usersResult = getUserLocal().getUsersByBusinessId(businessId)
        val hasUsers = when (usersResult) {
            is DataResult.Success -> usersResult.data.isNotEmpty()
            is DataResult.Error -> false
        }

        // True if any single table has data; a read error counts as empty for that table. Every
        // read runs before this check.
        return hasBusiness || hasOrders || hasProducts || hasRawMaterials || hasFacetFlows || hasUsers
    }

    /**
     * Ejecuta un paso de refresco que hace un pull delta a través del tracker de cursores.
     */
    @OptIn(ExperimentalTime::class)
    private suspend fun refreshRemoteDataDelta(
        cursorTracker: SyncCursorTracker,
        businessId: String,
        serverNow: Instant,
        operationName: String,
        pull: suspend (Instant) -> Boolean
    ): Boolean {
        return runRefreshStep(operationName) {
            // Here the pull callback receives an Instant from the tracker, unlike the table-gated
            // variant whose pull takes no argument.
            cursorTracker.pullDelta(
                businessId = businessId,
                operationName = operationName,
                serverNow = serverNow,
                pull = pull
            )
        }
    }

    @OptIn(ExperimentalTime::class)
    internal suspend fun refreshRemoteDataIfChanged(
        cursorTracker: SyncCursorTracker,
        businessId: String,
        serverNow: Instant,
        operationName: String,
        tableNames: Array<String>,
        pull: suspend () -> Boolean
    ): Boolean {
        return runRefreshStep(operationName) {
            // The tracker gets the table names as a List, so the caller's array is not passed
            // through.
            cursorTracker.pullIfChanged(
                businessId = businessId,
                operationName = operationName,
                tableNames = tableNames.toList(),
                serverNow = serverNow,
                pull = pull
            )
        }
    }

    /**
     * Clears the active sync job reference when the completed job is still the active one.
     */
    private fun onSyncAllCompleted(completedJob: Job, throwable: Throwable?) {
        // Only clears the slot when it still holds this job, so a newer sync started before this
        // one finished stays tracked.
        if (activeSyncJob == completedJob) {
            activeSyncJob = null
        }
    }
}

/*
 * Streams a business's raw materials from the local store while opportunistically refreshing that
 * store from the remote repository. observe first reads the local cache once; if it holds rows,
 * they are emitted right away and, when online, a background refresh is launched in the caller's
 * scope. After that the flow follows the local observation stream, so remote results reach
 * collectors only after refreshFromRemote writes them locally.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class RawMaterialObserverImpl(
    private val rawMaterialLocal: RawMaterialLocalRepository,
    private val rawMaterialRepository: RawMaterialRepository,
    private val networkMonitor: NetworkMonitor
) : RawMaterialObserver {

    override fun observe(
        scope: CoroutineScope,
        businessId: String
    ): Flow<List<RawMaterialDomain>> = flow {
        val localResult = rawMaterialLocal.getRawMaterialsByBusinessId(businessId)
        // A failed local read is treated like an empty cache, so it skips both the early emit and
        // the remote refresh.
        val localRawMaterials = if (localResult is DataResult.Success) localResult.data else emptyList()
        if (localRawMaterials.isNotEmpty()) {
            emit(localRawMaterials)
            // Remote refresh is only started once a local cache exists
            if (networkMonitor.isConnected.value) {
                scope.launch {
                    refreshFromRemote(businessId)
                }
            }
        }
        // Runs in every case, including an empty or failed cache, so collectors still get later
        // local changes.
        emitAll(rawMaterialLocal.observeRawMaterialsByBusinessId(businessId))
    }

    private suspend fun refreshFromRemote(businessId: String) {
        when (val result = rawMaterialRepository.fetchRawMaterials(businessId)) {
            is DataResult.Success -> {
                // Only the first value of the fetched data is written; if there is none, the local
                // store is left untouched.
                val allRawMaterials = result.data.firstOrNull() ?: return
                rawMaterialLocal.insertRawMaterialsBatch(allRawMaterials)
            }

            is DataResult.Error -> {
                Logger.logError("RawMaterialObserver: fetchRawMaterials remote sync failed: ${result.message}")
            }
        }
    }
}

package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The caller supplies the scope, so background refresh work follows the caller's lifetime rather
 * than the returned flow.
 */
interface RawMaterialObserver {
    /**
     * Observes Raw Materials from the local cache first.
     * If cached materials exist and the network is available, it triggers
     * a background fetch to sync via the domain Repository.
     */
    fun observe(scope: CoroutineScope, businessId: String): Flow<List<RawMaterialDomain>>
}

private const val TAG = "RawMaterialObserver"

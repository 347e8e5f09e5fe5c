package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface RawMaterialObserver {
    /**
     * The list may be null, which is distinct from an empty list.
     */
    fun observe(
        scope: CoroutineScope,
        businessId: String
    ): Flow<List<RawMaterialDomain>?>
}

/*
 * Contract for mirroring a raw material into the local product records.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain

interface RawMaterialProductMirrorSync {
    suspend fun sync(
        rawMaterial: RawMaterialDomain,
        userId: String,
        isNew: Boolean
    )
}

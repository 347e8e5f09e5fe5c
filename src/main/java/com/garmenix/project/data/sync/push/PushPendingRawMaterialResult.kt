/*
 * Sends one raw material update to the remote store and returns the material paired with the
 * outcome, in the same pair shape as the other push helpers.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.utils.DataResult

internal suspend fun ProductSyncPusher.pushPendingRawMaterialResult(
    material: RawMaterialDomain
): Pair<RawMaterialDomain, DataResult<Boolean>> {
    return material to rawMaterialRemote.updateRawMaterial(material)
}

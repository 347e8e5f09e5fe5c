package com.garmenix.project.data.sync

import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.usesRawMaterials

/**
 * Whether the workspace business syncs raw materials at all, read from the LOCAL mirror.
 * When the business or its type can't be read, this answers true.
 */
internal suspend fun BusinessLocalRepository.syncsRawMaterials(businessId: String): Boolean {
    // Any non-Success result also counts as unknown, so a read error enables raw-material sync
    // rather than skipping it.
    val businessType = (getBusinessById(businessId) as? DataResult.Success)?.data?.businessType
        ?: return true // unknown ⇒ permissive
    return businessType.usesRawMaterials()
}

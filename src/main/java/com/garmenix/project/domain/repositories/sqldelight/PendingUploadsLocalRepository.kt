package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.PendingMoneyUploads
import kotlinx.coroutines.flow.Flow

/**
 * Live check for sale rows that were never confirmed as pushed to the cloud.
 */
interface PendingUploadsLocalRepository {
    /** Reactive pending-upload state for [businessId]. */
    fun observePendingMoneyUploads(businessId: String): Flow<PendingMoneyUploads>
}

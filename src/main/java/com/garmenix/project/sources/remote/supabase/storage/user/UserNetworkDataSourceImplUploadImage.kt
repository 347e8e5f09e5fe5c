/*
 * Uploads picture bytes to a path built from the business and user IDs and returns the stored URL
 * with the current epoch milliseconds appended as a query.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.domain.time.OraClock

internal suspend fun UserNetworkDataSourceImpl.uploadImageBlock(
    businessId: String,
    userId: String,
    fileExtension: String,
    imageBytes: ByteArray,
): String {
    // For example, b1, u1 and png give b1/u1.png, so each user always maps to the same path.
    val fileName = "$businessId/$userId.$fileExtension"
    val baseUrl = imageStorageApiClient
        .uploadImage(businessId, "profile-pictures", fileName, imageBytes)
        .getOrThrow()
    // The timestamp makes each upload's URL distinct even though the path is reused.
    return "$baseUrl?t=${OraClock.now().toEpochMilliseconds()}"
}

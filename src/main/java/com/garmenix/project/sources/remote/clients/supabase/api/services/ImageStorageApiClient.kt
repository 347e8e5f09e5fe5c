package com.garmenix.project.sources.remote.clients.supabase.api.services

/**
 * Client of the r2_image_storage edge function, which keeps images per business and bucket.
 */
interface ImageStorageApiClient {
    /** Uploads [imageBytes] to [objectPath] in [bucket] and returns the public URL. */
    suspend fun uploadImage(
        businessId: String,
        bucket: String,
        objectPath: String,
        imageBytes: ByteArray,
        contentType: String = "image/jpeg"
    ): Result<String>

    suspend fun deleteImage(businessId: String, bucket: String, objectPath: String): Result<Unit>

    /** Public URLs of the images in [bucket] whose path starts with [prefix]. */
    suspend fun listImages(businessId: String, bucket: String, prefix: String): Result<List<String>>
}

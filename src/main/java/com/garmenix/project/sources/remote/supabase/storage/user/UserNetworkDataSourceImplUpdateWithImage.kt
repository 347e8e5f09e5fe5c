/*
 * Updates a user's row and settles the profile picture URL in one of three ways: uploading new
 * bytes, deleting the stored picture when the DTO carries no URL, or keeping the URL already
 * given. The chosen URL is written with the rest of the row. A null URL is then written as JSON
 * null in a second update, and the URL is returned. An upload failure is rethrown, while a delete
 * failure is only logged.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.UserDto
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject

internal suspend fun UserNetworkDataSourceImpl.updateWithImageBlock(
    user: UserDto,
    imageBytes: ByteArray?,
): String? {
    val finalProfilePictureUrl: String? = if (imageBytes != null) {
        // On Success the returned data becomes the new URL; on Error the cause is thrown if
        // present, otherwise an IllegalStateException with the error message.
        when (val uploadResult = uploadImage(user.userId, user.businessId, imageBytes)) {
            is NetworkResult.Success -> uploadResult.data
            is NetworkResult.Error -> throw uploadResult.cause ?: IllegalStateException(uploadResult.message)
        }
    } else if (user.profilePicture == null) {
        // Best-effort: remove stored picture when user explicitly has none
        try {
            deleteImage(user.userId, user.businessId)
        } catch (e: Exception) {
            Logger.logError("UserNetworkDataSourceImpl: failed to delete old profile picture for user ${user.userId}", e)
        }
        // This value is always null here, so the row update below stores no picture.
        user.profilePicture
    } else {
        // Keep existing profile picture URL as provided
        user.profilePicture
    }

    val updatedUser = user.copy(profilePicture = finalProfilePictureUrl)
    // Filtering on both user_id and business_id limits the change to that user within that
    // business.
    supabase.from("users").update(updatedUser) {
        filter {
            eq("user_id", user.userId)
            eq("business_id", user.businessId)
        }
    }

    // If final url is null, explicitly set it to null in the DB
    if (finalProfilePictureUrl == null) {
        supabase.from("users").update(
            buildJsonObject {
                put("profile_picture", JsonNull)
            }
        ) {
            // This second update filters on user_id alone.
            filter { eq("user_id", user.userId) }
        }
    }
    // Returns the uploaded URL, the kept URL, or null.
    return finalProfilePictureUrl
}

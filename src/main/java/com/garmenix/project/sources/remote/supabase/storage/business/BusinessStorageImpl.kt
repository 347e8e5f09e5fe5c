package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.supabase.models.MembershipBusinessRowDto
import io.github.jan.supabase.postgrest.postgrest

private const val TAG = "BusinessStorageImpl"

suspend fun BusinessStorageImpl.getAllBusinesses(
    ownerId: String,
): List<MembershipBusinessRowDto> {
    val result = await(
        operationName = "get businesses",
        fallbackErrorMessage = "Unable to fetch businesses.",
    ) {
        Logger.log("$TAG.getAllBusinesses start ownerId=$ownerId", TAG)
        // ownerId is not sent to get_my_businesses; it only appears in the log lines, so the rpc
        // alone decides which rows come back.
        val response = supabase.postgrest.rpc("get_my_businesses")
            .decodeList<MembershipBusinessRowDto>()
        Logger.log(
            "$TAG.getAllBusinesses success ownerId=$ownerId count=${response.size}",
            TAG
        )
        response
    }
    return result
}

/*
 * Trims surrounding whitespace from a business ID and pairs it with the unchanged forced-free
 * flag.
 */
package com.garmenix.project.data.repositories

internal class TrimBusinessId :
    suspend (String, Boolean) -> Pair<String, Boolean> {
    override suspend fun invoke(
        businessId: String,
        forceFree: Boolean,
    ): Pair<String, Boolean> = businessId.trim() to forceFree
}

/*
 * Loads one business by id through await: a missing row gives null rather than an error, while a
 * failed call is logged and thrown.
 */
package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.sources.remote.supabase.models.BusinessDto
import io.github.jan.supabase.postgrest.from

suspend fun BusinessStorageImpl.loadBusiness(businessId: String): BusinessDto? {
    return await(
        operationName = "get business",
        fallbackErrorMessage = "Unable to fetch business.",
    ) {
        supabase.from(table)
            .select {
                filter { eq("business_id", businessId) }
            }
            .decodeList<BusinessDto>()
            .firstOrNull()
    }
}

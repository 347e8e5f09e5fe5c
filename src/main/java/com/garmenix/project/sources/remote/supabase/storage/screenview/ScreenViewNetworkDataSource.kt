package com.garmenix.project.sources.remote.supabase.storage.screenview

import com.garmenix.project.sources.remote.models.NetworkResult

interface ScreenViewNetworkDataSource {
    /** Upserts the last-viewed timestamp for [screenKey] on [businessId]. */
    suspend fun recordScreenView(businessId: String, screenKey: String): NetworkResult<Boolean>
}

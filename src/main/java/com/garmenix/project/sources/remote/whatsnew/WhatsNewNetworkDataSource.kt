/*
 * Loads changelog entries and feature tips, each returned wrapped in a NetworkResult.
 */
package com.garmenix.project.sources.remote.whatsnew

import com.garmenix.project.sources.remote.models.NetworkResult

interface WhatsNewNetworkDataSource {
    suspend fun fetchChangelog(): NetworkResult<List<ChangelogEntryDto>>
    suspend fun fetchTips(): NetworkResult<List<FeatureTipDto>>
}

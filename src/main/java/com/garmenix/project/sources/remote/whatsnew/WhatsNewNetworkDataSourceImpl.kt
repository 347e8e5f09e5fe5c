/*
 * Fetches changelog.json and tips.json under siteUrl with its own Ktor client, unwraps each
 * decoded feed object to its list, and runs each request through safeApiCall with maxRetries of 1.
 */
package com.garmenix.project.sources.remote.whatsnew

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class WhatsNewNetworkDataSourceImpl(
    private val siteUrl: String
) : WhatsNewNetworkDataSource {

    private val client = HttpClient {
        install(ContentNegotiation) {
            // Unknown JSON keys are skipped, so extra fields from the server don't fail decoding.
            json(Json { ignoreUnknownKeys = true })
        }
    }

    override suspend fun fetchChangelog(): NetworkResult<List<ChangelogEntryDto>> = safeApiCall(maxRetries = 1) {
        // trimEnd avoids a double slash: "base/" and "base" both yield "base/changelog.json".
        client.get("${siteUrl.trimEnd('/')}/changelog.json").body<ChangelogFeedDto>().updates
    }

    override suspend fun fetchTips(): NetworkResult<List<FeatureTipDto>> = safeApiCall(maxRetries = 1) {
        client.get("${siteUrl.trimEnd('/')}/tips.json").body<FeatureTipFeedDto>().tips
    }
}

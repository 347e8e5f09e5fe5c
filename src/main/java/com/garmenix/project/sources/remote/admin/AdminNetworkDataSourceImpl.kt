/*
 * Calls admin edge functions over HTTP using the anon key and, when there is a session, the user's
 * access token, and exposes a shared stream of growth-console change signals from a private
 * realtime broadcast channel. Every request is built by postRaw. post turns a non-2xx response
 * into an exception that carries the server's error text, and callAdmin turns any exception into
 * NetworkResult.Error. isPlatformAdmin uses postRaw directly and reads only the status code. The
 * signal stream starts when the first collector arrives and runs in signalScope.
 */
package com.garmenix.project.sources.remote.admin

import com.garmenix.project.sources.remote.models.NetworkResult
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.realtime
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

private const val GROWTH_CONSOLE_TOPIC = "growth-console"

private const val GROWTH_CONSOLE_EVENT = "changed"

/**
 * After the last collector leaves, the realtime subscription stays open this long, so a collector
 * that returns quickly reuses it instead of rejoining the channel.
 */
private const val SIGNAL_STOP_DELAY_MS = 5_000L

class AdminNetworkDataSourceImpl(
    private val supabaseUrl: String,
    private val supabaseAnonKey: String,
    internal val supabaseClient: SupabaseClient,
) : AdminNetworkDataSource {
    /**
     * ignoreUnknownKeys lets response DTOs skip extra server fields. encodeDefaults makes request
     * properties that keep their default values appear in the body instead of being left out.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
                encodeDefaults = true
            })
        }
    }

    /**
     * SupervisorJob keeps a failure inside the shared signal flow from cancelling the scope
     * itself.
     */
    private val signalScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * This body runs once each time sharing starts, so a stale channel left by an earlier run is
     * removed before a new one is joined.
     */
    override val growthSignals: Flow<Unit> = channelFlow {
        val channelId = GROWTH_CONSOLE_TOPIC
        // Drop any stale subscription to the same topic before joining again.
        supabaseClient.realtime.subscriptions.values
            .filter { it.topic == "realtime:$channelId" }
            .forEach { sub -> runCatching { supabaseClient.realtime.removeChannel(sub) } }

        // The channel is created under the bare topic name, and the filter above matches it with
        // the "realtime:" prefix.
        val channel = supabaseClient.realtime.channel(channelId) {
            isPrivate = true
        }
        try {
            // subscribe suspends until the join completes. After that, each "changed" broadcast
            // sends one Unit, and its payload is discarded.
            val broadcasts = channel.broadcastFlow<JsonObject>(GROWTH_CONSOLE_EVENT)
            channel.subscribe(blockUntilSubscribed = true)
            broadcasts.collect { send(Unit) }
        } finally {
            // NonCancellable lets the suspending removeChannel finish even when the flow is being
            // cancelled, for example after the stop delay. runCatching keeps a failed removal from
            // replacing the original exception.
            withContext(NonCancellable) {
                runCatching { supabaseClient.realtime.removeChannel(channel) }
            }
        }
    }.shareIn(
        scope = signalScope,
        started = SharingStarted.WhileSubscribed(stopTimeoutMillis = SIGNAL_STOP_DELAY_MS),
    )

    /**
     * Only a 2xx status means admin; a 403 or any thrown network error returns false.
     */
    override suspend fun isPlatformAdmin(): Boolean = try {
        postRaw("admin_stats", AdminStatsRequestDto()).status.value in 200..299
    } catch (_: Exception) {
        false
    }

    override suspend fun fetchStats(): NetworkResult<AdminStatsDto> = callAdmin {
        post("admin_stats", AdminStatsRequestDto())
    }

    override suspend fun fetchFeatureUsage(days: Int): NetworkResult<AdminFeatureUsageDto> = callAdmin {
        post("admin_stats", AdminFeatureUsageRequestDto(days = days))
    }

    override suspend fun sendNudge(request: AdminSendNudgeRequestDto): NetworkResult<AdminSendNudgeResultDto> = callAdmin {
        post("admin_send_nudge", request)
    }

    /**
     * For a 401 whose body is {"error":"denied"}, the exception message is "denied". If that body
     * does not parse, the message is "Request failed (401)".
     */
    private suspend inline fun <reified Req, reified Res> post(function: String, body: Req): Res {
        val response = postRaw(function, body)
        if (response.status.value !in 200..299) {
            val err = runCatching { response.body<AdminErrorDto>().error }.getOrNull()
            error(err ?: "Request failed (${response.status.value})")
        }
        return response.body()
    }

    /**
     * For example, function "admin_stats" posts to "<supabaseUrl>/functions/v1/admin_stats".
     */
    private suspend inline fun <reified Req> postRaw(function: String, body: Req) =
        client.post("$supabaseUrl/functions/v1/$function") {
            authorizedJson()
            setBody(body)
        }

    private fun HttpRequestBuilder.authorizedJson() {
        header("apikey", supabaseAnonKey)
        // With no current session, only the apikey header is sent and the Authorization header is
        // left out.
        val token = supabaseClient.auth.currentSessionOrNull()?.accessToken
        if (token != null) header("Authorization", "Bearer $token")
        contentType(ContentType.Application.Json)
    }

    private suspend fun <T> callAdmin(block: suspend () -> T): NetworkResult<T> {
        return try {
            NetworkResult.Success(block())
        } catch (e: Exception) {
            // An exception with a null message becomes "An error occurred".
            NetworkResult.Error(e.message ?: "An error occurred")
        }
    }
}

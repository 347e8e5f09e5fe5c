package com.garmenix.project.sources.remote.clients

import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.domain.services.ConnectionStatus
import io.ktor.client.HttpClient
import io.ktor.client.request.head
import java.util.concurrent.CancellationException

// Sends a HEAD request to the Supabase auth health endpoint to tell a missing network
// apart from an unreachable server.
class ConnectionCheckerImpl(
    private val supabaseUrl: String,
    private val isNetworkUp: () -> Boolean,
    private val client: HttpClient = connectionProbeClient(),
) : ConnectionChecker {

    override suspend fun status(): ConnectionStatus {
        // Checked first so an offline device gets NO_NETWORK without waiting on an HTTP attempt.
        if (!isNetworkUp()) return ConnectionStatus.NO_NETWORK
        return try {
            // Trimming the trailing slash keeps the path from doubling it.
            client.head("${supabaseUrl.trimEnd('/')}/auth/v1/health")
            ConnectionStatus.ONLINE
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            ConnectionStatus.SERVER_UNREACHABLE
        }
    }
}

package com.garmenix.project.domain.crash

import com.garmenix.project.sources.remote.clients.supabase.SessionAwaitingRefreshException
import com.garmenix.project.sources.remote.clients.supabase.SessionClearedException
import io.github.jan.supabase.exceptions.HttpRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.net.SocketTimeoutException
import kotlin.sequences.generateSequence
import kotlin.sequences.take

/**
 * True for network or held-back-session failures rather than bugs. Checks the throwable type
 * first, then message substrings, so errors reported as text only also match.
 */
internal fun isConnectivityFailure(message: String, throwable: Throwable?): Boolean {
    // Known transport exception types return at once, before any message scanning.
    if (
        throwable is HttpRequestException ||
        throwable is HttpRequestTimeoutException ||
        throwable is SocketTimeoutException
    ) return true

    // supabase-kt: `HTTP request to <url> failed with message: <details>`.
    val transportFailure = "HTTP request to " in message && ") failed with message:" in message

    val requestTimeout = "Request timeout has expired" in message ||
        "Socket timeout has expired" in message

    // RevenueCat: the purchases SDK could not reach its service.
    val revenuecatNetwork = "Error performing request." in message

    // A gateway error without a PostgREST body: "Server did not respond" or
    // "Unknown error … Code: null".
    val gatewayWithoutBody = "Server did not respond" in message ||
        ("Unknown error" in message && "Code: null" in message)

    // Request held back on the client and never sent: the session is awaiting a
    // token refresh or was cleared while waiting.
    val heldBack = throwable is SessionAwaitingRefreshException ||
        throwable is SessionClearedException ||
        "Request held back: signed-in session is awaiting a token refresh" in message ||
        "Request held back: signed-in session was cleared" in message

    // Connection torn down mid-exchange: either the message says so, or one of the
    // first eight throwables in the cause chain is an EOFException or carries the
    // dropped-connection text.
    val droppedConnection = DROPPED_CONNECTION_MESSAGE in message ||
        generateSequence(throwable) { it.cause }.take(8).any {
            // Matched by simple class name, so an EOFException from any package counts.
            it::class.simpleName == "EOFException" ||
                (it.message?.contains(DROPPED_CONNECTION_MESSAGE) == true)
        }

    // Any one signal is enough; each check is independent of the others.
    return transportFailure || requestTimeout || revenuecatNetwork || gatewayWithoutBody ||
        heldBack || droppedConnection
}

// Message text of a connection that was closed prematurely.
private const val DROPPED_CONNECTION_MESSAGE = "prematurely closed the connection"

package com.garmenix.project.sources.remote.models

import io.github.jan.supabase.postgrest.exception.PostgrestRestException

const val SERVER_DID_NOT_RESPOND = "Server did not respond"

// Error text set on the exception when the response body could not be parsed.
private const val UNPARSED_POSTGREST_ERROR = "Unknown error"

/** Turns an unparsed gateway failure into a short message with the HTTP status
 *  and the request URL; any other error keeps its own message. */
fun PostgrestRestException.readableMessage(): String {
    val raw = message ?: "An error occurred"
    // A parsed code or any other error text means the body was read, so the message stays as is.
    if (code != null || error != UNPARSED_POSTGREST_ERROR) return raw
    // Empty when the message has no URL line, and the URL is then left off.
    val url = raw.substringAfter("\nURL: ", "").substringBefore("\n")
    val reason = "Server did not respond: HTTP $statusCode (${gatewayStatusText(statusCode)})"
    return if (url.isEmpty()) reason else "$reason\nURL: $url"
}

fun gatewayStatusText(statusCode: Int) = when (statusCode) {
    502 -> "bad gateway"
    503 -> "service unavailable"
    520 -> "Cloudflare got an unexpected reply from Supabase"
    521 -> "Supabase is down"
    522 -> "Cloudflare could not reach Supabase"
    523 -> "Supabase is unreachable"
    524 -> "Supabase took too long to answer"
    504 -> "gateway timeout"
    else -> "no error details from the server"
}

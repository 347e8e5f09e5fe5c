package com.garmenix.project.domain.utils

/**
 * Matches an HTTP status in the 1xx-5xx range.
 */
private val HTTP_STATUS =
    Regex("""\bhttp\s*[1-5]\d\d\b""", RegexOption.IGNORE_CASE)

/**
 * Only 5xx statuses, used to pick the server-not-responding message.
 */
private val SERVER_STATUS =
    Regex("""\bhttp\s*5\d\d\b""", RegexOption.IGNORE_CASE)

// Matches any line that starts with a technical field label such as
// "url:", "code:", "headers:", "hint:" or "details:".
private val TECHNICAL_LINE =
    Regex("""(?m)^\s*(url|code|headers|hint|details):""", RegexOption.IGNORE_CASE)

/**
 * Lowercase entries, matched against the lowercased message. "{\"" catches raw JSON bodies.
 */
private val TECHNICAL_WORDS = listOf(
    "exception", "unknown error", "server did not respond", "request failed after",
    "pgrst", "jwt", "violates", "duplicate key", "row-level security", "{\"",
)

/**
 * Whether [raw] describes a connectivity failure, such as a reset or refused
 * connection, an unresolved host, a timeout, an EOFException or a SocketException.
 */
fun isConnectivityError(raw: String?): Boolean {
    // Null or blank input is never treated as a connectivity failure.
    if (raw.isNullOrBlank()) return false
    val msg = raw.lowercase()
    return listOf(
        "connection reset",
        "connection refused",
        "connection closed",
        "prematurely closed",
        "failed to connect",
        "unable to resolve host",
        "network is unreachable",
        "no route to host",
        "timeout",
        "timed out",
        "eofexception",
        "socketexception",
        "network error",
    ).any { msg.contains(it) }
}

/**
 * "The inputs are wrong" failures — auth strings whose fix is in the
 * user's hands (retype the email, choose another password, fix the
 * credentials).
 */
fun isUserInputError(raw: String?): Boolean {
    // Null or blank input is never treated as a user-input failure.
    if (raw.isNullOrBlank()) return false
    val msg = raw.lowercase()
    return listOf(
        "email_address_invalid",
        "same_password",
        "invalid login credentials",
        "invalid_credentials",
    ).any { msg.contains(it) }
}

/**
 * Returns true when [raw] is a raw technical/debug message rather than a human-readable
 * one: an HTTP status, a technical field line, or a known technical word.
 */
fun isTechnicalMessage(raw: String?): Boolean {
    if (raw.isNullOrBlank()) return false
    val msg = raw.lowercase()
    // The regexes run on the original text but ignore case themselves.
    return HTTP_STATUS.containsMatchIn(raw) ||
        TECHNICAL_LINE.containsMatchIn(raw) ||
        TECHNICAL_WORDS.any { msg.contains(it) }
}

/**
 * Returns [raw] unchanged when it is readable; otherwise a friendly message,
 * prefixed with the readable lead of the first line when there is one.
 */
fun userFacingMessage(raw: String?): String {
    // Null or blank input skips the checks and gets the generic fallback.
    if (raw.isNullOrBlank()) return friendlyErrorMessage(raw)
    if (!isTechnicalMessage(raw)) return raw
    val friendly = friendlyErrorMessage(raw)
    // With no ": " the prefix is empty. For example, "Saving order: http 500" becomes "Saving
    // order. Ora's server isn't responding right now. Please try again in a moment."
    val prefix = raw.lineSequence().first().substringBefore(": ", "").trim()
    return if (prefix.isNotEmpty() && !isTechnicalMessage(prefix) && !isConnectivityError(prefix)) {
        "$prefix. $friendly"
    } else {
        // The lead is dropped when it is itself technical or a connectivity text, so raw details
        // are never echoed back.
        friendly
    }
}

@JvmName("userFacingMessageOf")
fun String?.userFacingMessage(): String = userFacingMessage(this)

/**
 * Maps any raw error message to plain, non-technical language a shop owner can act on.
 */
fun friendlyErrorMessage(raw: String?): String {
    if (raw.isNullOrBlank()) return "Something went wrong. Please try again."
    val msg = raw.lowercase()
    // Branches are tried top to bottom and the first hit wins. A message containing both "timeout"
    // and "jwt" reads as a connection problem, so reordering changes results.
    return when {
        // Connectivity
        isConnectivityError(raw) || msg.contains("network") ->
            "Connection problem. Please check your internet connection and try again."

        // Server not responding
        msg.contains("server did not respond") ||
            msg.contains("unknown error") ||
            SERVER_STATUS.containsMatchIn(raw) ->
            "Ora's server isn't responding right now. Please try again in a moment."

        // Auth
        msg.contains("authentication failed") ||
            msg.contains("invalid credentials") ||
            msg.contains("invalid login credentials") ||
            msg.contains("invalid_credentials") ||
            msg.contains("check your credentials") ->
            "Authentication failed, please check your credentials."
        // This comes before the session branch, so a row-level security error that also mentions
        // "jwt" reads as a permission problem.
        msg.contains("row-level security") || msg.contains("permission denied") ->
            "You don't have permission to do this."

        // Data constraints
        msg.contains("duplicate key") || msg.contains("already exists") ->
            "This already exists."
        msg.contains("violates foreign key") ->
            "This item is linked to other data and can't be changed right now."
        msg.contains("not found") || msg.contains("no rows") ->
            "We couldn't find that item. It may have been removed."

        // Session
        msg.contains("jwt") || msg.contains("unauthorized") ||
            msg.contains(" 401") || msg.contains("session") ->
            "Your session has expired. Please log in again."

        // User-correctable input
        msg.contains("email_address_invalid") -> "Enter a valid email address."
        // Session checks run first, so a message that also contains "session" never reaches this
        // branch.
        msg.contains("same_password") ||
            msg.contains("choose a password that is different") ||
            msg.contains("new password must be different") ->
            "Your new password must be different from your current password."

        // Cancellation
        msg.contains("cancelled") -> "The request was cancelled."

        else -> "Something went wrong. Please try again."
    }
}

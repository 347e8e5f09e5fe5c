package com.garmenix.project.sources.remote.clients.supabase

/**
 * Thrown locally (never reaching the network) when the signed-in session has been cleared and a
 * table/storage write would otherwise be sent as anon. Distinct from
 * [SessionAwaitingRefreshException].
 */
class SessionClearedException : IllegalStateException(SESSION_CLEARED_MESSAGE)

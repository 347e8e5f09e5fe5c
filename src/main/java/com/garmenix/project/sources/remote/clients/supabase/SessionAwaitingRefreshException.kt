/*
 * An IllegalStateException with a fixed message for a request held back during a token refresh.
 */
package com.garmenix.project.sources.remote.clients.supabase

class SessionAwaitingRefreshException : IllegalStateException(
    "Request held back: signed-in session is awaiting a token refresh",
)

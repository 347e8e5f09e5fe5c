/*
 * Three session states, supplied through the guard config's sessionState callback.
 */
package com.garmenix.project.sources.remote.clients.supabase

enum class GuardedSessionState {
    ACTIVE_OR_NEVER_SIGNED_IN,
    AWAITING_REFRESH,
    CLEARED,
}

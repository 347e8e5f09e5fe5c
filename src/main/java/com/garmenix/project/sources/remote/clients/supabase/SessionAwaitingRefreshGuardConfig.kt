/*
 * Holds an anon key and a session-state callback that defaults to ACTIVE_OR_NEVER_SIGNED_IN.
 */
package com.garmenix.project.sources.remote.clients.supabase

class SessionAwaitingRefreshGuardConfig {
    var anonKey: String = ""
    var sessionState: () -> GuardedSessionState = { GuardedSessionState.ACTIVE_OR_NEVER_SIGNED_IN }
}

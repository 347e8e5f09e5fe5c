package com.garmenix.project.sources.remote.supabase.sync

/**
 * Changed carries only a table name, never row data or ids.
 */
sealed interface SyncFeedEvent {
    /** The realtime connection state. */
    data class Live(val connected: Boolean) : SyncFeedEvent

    /** A change was seen on [table]. */
    data class Changed(val table: String) : SyncFeedEvent
}

package com.garmenix.project.sources.remote.supabase.sync

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.supabase.realtime.freshChannel
import com.garmenix.project.sources.remote.supabase.realtime.businessRowChanges
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * Log tag for messages from the realtime change-feed implementation.
 */
private const val TAG = "SyncChangeFeed"

/**
 * Change-feed transport: ONE Supabase Realtime channel per business that multiplexes
 * row changes across [tables] (each scoped to the business). Emits the CHANGED TABLE NAME
 * for every change, plus liveness events derived from the channel status.
 *
 * Uses the shared Supabase client + [freshChannel]. Each table's flow shares the same
 * channel, so the channel is subscribed once rather than per table.
 */
class SyncChangeFeedNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
) : SyncChangeFeedNetworkDataSource {

    override fun observeChangedTables(
        businessId: String,
        tables: List<String>,
    ): Flow<SyncFeedEvent> = channelFlow {
        val channel = supabase.freshChannel("sync_changes_$businessId")
        try {
            // Open every table's change feed on the shared channel, mapping each change to
            // the table name (registers the callbacks BEFORE subscribing).
            val changes = tables.map { table ->
                channel
                    .businessRowChanges(table, businessId)
                    .map { table }
            }.merge()

            // Blocks until the join is confirmed, so Live(true) is never sent before the channel
            // is actually subscribed.
            channel.subscribe(blockUntilSubscribed = true)
            send(SyncFeedEvent.Live(true))

            // Forward data changes from a child job while this coroutine watches the
            // status flow, whose later emissions drive liveness.
            launch { changes.collect { table -> send(SyncFeedEvent.Changed(table)) } }
            // drop(1) skips the first status emission, so the join already reported as Live(true)
            // above is not reported twice.
            channel.status.drop(1).collect { status ->
                if (status == RealtimeChannel.Status.SUBSCRIBED) {
                    // Rejoined after a reconnect: report live again and request a catch-up
                    // of every table.
                    Logger.log("SyncChangeFeed: rejoined for $businessId — requesting catch-up", "SyncChangeFeed")
                    send(SyncFeedEvent.Live(true))
                    // Changes made while the channel was down are not replayed, so every table is
                    // marked changed to force a full catch-up.
                    tables.forEach { send(SyncFeedEvent.Changed(it)) }
                } else {
                    // Any other status: not live until the next SUBSCRIBED.
                    send(SyncFeedEvent.Live(false))
                }
            }
        } finally {
            // Runs on cancellation too, so the channel is always removed.
            try {
                // The coroutine may already be cancelled here, and without NonCancellable this
                // suspending call would throw at once.
                withContext(NonCancellable) { supabase.realtime.removeChannel(channel) }
            } catch (e: Exception) {
                // Logged rather than rethrown, so a failed removal does not replace the original
                // exception or cancellation.
                Logger.logError("SyncChangeFeed: remove channel failed: ${e.message}", e)
            }
        }
    }
}

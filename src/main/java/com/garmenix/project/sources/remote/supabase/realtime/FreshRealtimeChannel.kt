package com.garmenix.project.sources.remote.supabase.realtime

import com.garmenix.project.Logger

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.realtime

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

private const val TAG = "FreshRealtimeChannel"

/**
 * Returns a new [RealtimeChannel] named [name] plus a random [Uuid], so each call gets its own
 * channel.
 *
 * Before creating it, any channel still registered for the same [name] from a prior call is
 * removed; a failed removal is logged and does not stop the rest.
 */
@OptIn(ExperimentalUuidApi::class)
suspend fun SupabaseClient.freshChannel(name: String): RealtimeChannel {
    // The trailing dash matches only channels made by this function for this exact name, so
    // "order" does not also clear "orders-…" channels.
    val prefix = "realtime:$name-"
    // filter copies the matches into a new list first, so removing channels does not change the
    // map while it is being iterated.
    val stale = realtime.subscriptions.values.filter { it.topic.startsWith(prefix) }
    stale.forEach { channel ->
        try {
            realtime.removeChannel(channel)
        } catch (e: Exception) {
            Logger.logError("FreshRealtimeChannel: removing stale channel ${channel.topic} failed: ${e.message}", e)
        }
    }

    // The random suffix gives each call a topic that no registered channel uses.
    val channelId = "$name-${Uuid.random()}"
    return channel(channelId)
}

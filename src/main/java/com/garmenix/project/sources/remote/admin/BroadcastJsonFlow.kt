/*
 * Wraps an upstream broadcast flow as a cold Flow of JsonObject. Each collect walks the upstream
 * once through a new BroadcastJsonCollector bound to the caller's collector and the channel.
 */
package com.garmenix.project.sources.remote.admin

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcast.RealtimeBroadcast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject

internal class BroadcastJsonFlow(
    private val upstream: Flow<RealtimeBroadcast>,
    private val channel: RealtimeChannel,
) : Flow<JsonObject> {
    override suspend fun collect(collector: FlowCollector<JsonObject>) {
        upstream.collect(BroadcastJsonCollector<RealtimeBroadcast>(collector, channel))
    }
}

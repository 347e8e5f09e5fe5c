/*
 * Adapts a stream of realtime broadcasts into JsonObject values for a downstream collector. JSON
 * payloads are decoded with the channel's realtime serializer. Any broadcast that cannot become a
 * JsonObject is logged and skipped, so only successfully decoded values reach the collector, and a
 * failure never ends the stream.
 */
package com.garmenix.project.sources.remote.admin

import io.github.jan.supabase.logging.e
import io.github.jan.supabase.logging.i
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcast.BroadcastPayload
import io.github.jan.supabase.realtime.broadcast.RealtimeBroadcast

import kotlin.reflect.typeOf

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject

internal class BroadcastJsonCollector<T>(
    private val collector: FlowCollector<JsonObject>,
    private val channel: RealtimeChannel,
) : FlowCollector<RealtimeBroadcast> {
    override suspend fun emit(value: RealtimeBroadcast) {
        val decoded: JsonObject? = when (val payload = value.payload) {
            is BroadcastPayload.Binary -> {
                // JsonObject is never ByteArray, so binary payloads take the else branch: they are
                // logged at info level and dropped.
                if (JsonObject::class == ByteArray::class) {
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    payload.data as JsonObject
                } else {
                    channel.logger.i {
                        "Dropped binary broadcast, because the expected type is ${JsonObject::class}"
                    }
                    null
                }
            }

            is BroadcastPayload.Json -> {
                try {
                    // The payload is turned back into a string and decoded again through the
                    // realtime serializer.
                    channel.realtime.serializer.decode<JsonObject>(
                        typeOf<JsonObject>(),
                        payload.value.toString(),
                    )
                } catch (e: Exception) {
                    // A decode failure is logged at error level together with the exception, and
                    // that broadcast yields nothing.
                    channel.logger.e(
                        e,
                    ) {
                        "Dropped json broadcast, because the payload could not be decoded as ${JsonObject::class}"
                    }
                    null
                }
            }
        }
        if (decoded != null) {
            collector.emit(decoded)
        }
    }
}

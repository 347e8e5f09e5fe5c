/*
 * Bridges realtime change actions into a producer scope. Each record is decoded as a PaymentDto
 * and sent, and null is sent instead when decoding throws.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.sources.remote.supabase.models.PaymentDto

import io.github.jan.supabase.realtime.HasRecord
import io.github.jan.supabase.realtime.decodeRecord

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class PaymentRealtimeCollector<T>(
    private val channelFlow: ProducerScope<PaymentDto?>
) : FlowCollector<HasRecord> {
    /**
     * send suspends while the channel buffer is full, which holds back the upstream flow.
     */
    override suspend fun emit(action: HasRecord) {
        channelFlow.send(try {
            action.decodeRecord<PaymentDto>()
        } catch (e: Exception) {
            null
        })
    }
}

/*
 * Removes a realtime channel through this data source's client. Unlike the cleanup in
 * observePaymentRealtime, failures propagate and the call stays cancellable.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

suspend fun PaymentNetworkDataSourceImpl.removeRealtimeChannel(channel: RealtimeChannel) {
    supabase.realtime.removeChannel(channel)
}

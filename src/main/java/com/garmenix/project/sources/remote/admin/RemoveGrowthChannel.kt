/*
 * Removes the given channel through the data source's Supabase client and returns any thrown
 * failure as a Result instead of letting it propagate.
 */
package com.garmenix.project.sources.remote.admin

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

internal suspend fun removeGrowthChannel(
    impl: AdminNetworkDataSourceImpl,
    channel: RealtimeChannel,
): Result<Unit> =
    runCatching {
        impl.supabaseClient.realtime.removeChannel(channel)
    }

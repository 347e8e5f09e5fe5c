/*
 * Contract for recovering from expired-token Postgrest errors and for awaiting session load; the
 * default wait does nothing.
 */
package com.garmenix.project.sources.remote.clients.supabase.interceptor

import io.github.jan.supabase.postgrest.exception.PostgrestRestException

interface SupabaseTokenInterceptor {
    suspend fun handleTokenExpiration(exception: PostgrestRestException): Boolean

    suspend fun awaitSessionLoaded() {}
}

package com.garmenix.project.data.repositories.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import kotlinx.serialization.json.Json

/** A client for the Supabase stand-in at [url], with the program's serializer settings (ClientModule) and an in-memory session. */
fun stubSupabaseClient(url: String): SupabaseClient = createSupabaseClient(url, "stand-in-anon-key") {
    defaultSerializer = KotlinXSerializer(Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false })
    install(Auth) {
        sessionManager = MemorySessionManager()
        codeVerifierCache = MemoryCodeVerifierCache()
    }
    install(Postgrest)
}

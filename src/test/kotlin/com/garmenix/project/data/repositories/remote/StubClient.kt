package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.repositories.AuthenticationRepositoryImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import kotlinx.serialization.json.Json

/** A client for the Supabase stand-in at [url], with the program's serializer and link settings (ClientModule) and an in-memory session. */
fun stubSupabaseClient(url: String): SupabaseClient = createSupabaseClient(url, "stand-in-anon-key") {
    defaultSerializer = KotlinXSerializer(Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false })
    install(Auth) {
        sessionManager = MemorySessionManager()
        codeVerifierCache = MemoryCodeVerifierCache()
        scheme = "com.garmenix.project"
        host = "reset-callback"
    }
    install(Postgrest)
}

/** The program's accounts repository on [client], for the stand-in at [url]; [tokens] and [authClient] when the test shares them. */
fun stubAccounts(
    client: SupabaseClient,
    url: String,
    tokens: SupabaseTokenInterceptor = SupabaseTokenInterceptorImpl(client),
    authClient: AuthClient = AuthClientImpl(client, url, "stand-in-anon-key"),
) = AuthenticationRepositoryImpl(
    authClient, client,
    UserNetworkDataSourceImpl(client, tokens, ImageStorageApiClientImpl(url, "stand-in-anon-key", client)),
    ReferralNetworkDataSourceImpl(client, tokens),
)

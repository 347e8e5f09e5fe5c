/*
 * Koin module that reads the Supabase URL and anon key once, registers them as qualified String
 * singletons, and builds one shared SupabaseClient with auth, database, realtime, storage and HTTP
 * plugins. The API clients and data sources below all resolve the same URL, key and client from
 * the container. Each single is created lazily on first resolution, so any failure while building
 * the client surfaces at the first get of a dependent. The session guard reads the client's auth
 * status through a captured variable that is assigned only after the client is built.
 */
package com.garmenix.project.sources.remote.clients.supabase.di

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.services.ConnectionChecker
import com.garmenix.project.sources.remote.admin.AdminNetworkDataSource
import com.garmenix.project.sources.remote.admin.AdminNetworkDataSourceImpl
import com.garmenix.project.sources.remote.clients.ConnectionCheckerImpl
import com.garmenix.project.sources.remote.clients.supabase.GuardedSessionState
import com.garmenix.project.sources.remote.clients.supabase.RestConcurrencyLimiter
import com.garmenix.project.sources.remote.clients.supabase.SessionAwaitingRefreshGuard
import com.garmenix.project.sources.remote.clients.supabase.SupabaseRequestCounterPlugin
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.BusinessEmailVerificationApiClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.BusinessEmailVerificationApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.MpesaApiClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.MpesaApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ReceiptEmailApiClient
import com.garmenix.project.sources.remote.clients.supabase.api.services.ReceiptEmailApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.utils.getSecret
import com.garmenix.project.sources.remote.utils.readBuildConfigString
import com.garmenix.project.sources.remote.whatsnew.WhatsNewNetworkDataSource
import com.garmenix.project.sources.remote.whatsnew.WhatsNewNetworkDataSourceImpl
import com.garmenix.project.ui.utils.AppWebUrls

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import io.ktor.client.plugins.HttpTimeout

import kotlinx.serialization.json.Json

import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

val clientModule = module {
    // Both secrets are read when the module is defined, before any singleton resolves, and the
    // closures below capture these values.
    val supabaseUrl = getSecret("SUPABASE_URL")
    val supabaseAnonKey = getSecret("SUPABASE_ANON_KEY")

    // The qualifiers keep the two String singletons apart, since an unqualified String definition
    // could hold only one of them.
    single(qualifier = named("supabase_url")) { supabaseUrl }
    single(qualifier = named("supabase_anon_key")) { supabaseAnonKey }

    // NetworkMonitor is resolved once, but the lambda reads isConnected.value on every call, so
    // the checker sees the current state rather than a snapshot.
    single<ConnectionChecker> {
        val networkMonitor = get<NetworkMonitor>()
        ConnectionCheckerImpl(
            supabaseUrl = get(named("supabase_url")),
            isNetworkUp = {
                networkMonitor.isConnected.value
            }
        )
    }

    single<SupabaseClient> {
        val url = get<String>(named("supabase_url"))
        // An empty secret falls back to the build config value, and a null there becomes "", which
        // trips the check below. For example, secret "" and build config null give key "", so the
        // first resolution of SupabaseClient throws.
        val key = get<String>(named("supabase_anon_key")).ifEmpty {
            readBuildConfigString("SUPABASE_ANON_KEY") ?: ""
        }

        // Fail fast if key is missing.
        if (key.isEmpty()) {
            // error throws IllegalStateException at first resolution, not at module load, because
            // this block runs lazily.
            error(
                "Supabase ANON KEY is empty. Ensure composeApp build.gradle.kts defines " +
                "buildConfigField SUPABASE_ANON_KEY and gradle.properties has supabase.anon.key."
            )
        }

        // Set once the client is built; the session guard reads it lazily.
        var client: SupabaseClient? = null
        // While this builder runs, client is still null, so the safe calls in sessionState yield
        // ACTIVE_OR_NEVER_SIGNED_IN until the assignment after construction.
        val supabaseClient: SupabaseClient = createSupabaseClient(
            supabaseUrl = url,
            supabaseKey = key
        ) {
            // ignoreUnknownKeys lets responses with extra fields decode, encodeDefaults sends
            // default-valued properties, and explicitNulls = false omits null properties when
            // encoding and treats missing ones as null when decoding.
            defaultSerializer = KotlinXSerializer(Json {
                ignoreUnknownKeys = true
                encodeDefaults = true
                explicitNulls = false
            })

            install(Auth) {
                alwaysAutoRefresh = true
                autoLoadFromStorage = true
                autoSaveToStorage = true
                scheme = "com.garmenix.project"
                host = "reset-callback"
            }

            install(Postgrest)
            install(Realtime)
            install(Storage)

            httpConfig {
                // Limit concurrent REST requests.
                install(RestConcurrencyLimiter)
                // Count Supabase requests.
                install(SupabaseRequestCounterPlugin)
                // Map the current auth session status to a guarded state
                // the request guard acts on.
                install(SessionAwaitingRefreshGuard) {
                    // The guard receives the resolved key, which includes the build config
                    // fallback, not the raw secret.
                    anonKey = key
                    sessionState = {
                        when (val st = client?.auth?.sessionStatus?.value) {
                            is SessionStatus.RefreshFailure ->
                                GuardedSessionState.AWAITING_REFRESH
                            is SessionStatus.NotAuthenticated -> {
                                // An explicit sign out maps to CLEARED, while a not-authenticated
                                // state that did not come from signing out is treated like an
                                // active or fresh session.
                                if (st.isSignOut) GuardedSessionState.CLEARED
                                else GuardedSessionState.ACTIVE_OR_NEVER_SIGNED_IN
                            }
                            else -> GuardedSessionState.ACTIVE_OR_NEVER_SIGNED_IN
                        }
                    }
                }
                // Limits are 30 s for a whole request, 15 s to connect, and 30 s of socket
                // inactivity.
                install(HttpTimeout) {
                    requestTimeoutMillis = 30_000
                    connectTimeoutMillis = 15_000
                    socketTimeoutMillis = 30_000
                }
                engine {
                    // Disable HTTP/1.1 pipelining.
                    pipelining = false
                }
            }
        }
        // This assignment must happen before the client is returned, so the guard's lambda sees
        // the real auth status on later requests.
        client = supabaseClient

        supabaseClient
    }

    // These clients get both the shared client and the raw URL and key. The key here is the
    // unqualified secret without the build config fallback.
    single<AuthClient> {
        AuthClientImpl(
            supabase = get(),
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key"))
        )
    }

    single<MpesaApiClient> {
        MpesaApiClientImpl(
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key")),
            supabaseClient = get()
        )
    }

    single<BusinessEmailVerificationApiClient> {
        BusinessEmailVerificationApiClientImpl(
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key")),
            supabaseClient = get()
        )
    }

    single<AdminNetworkDataSource> {
        AdminNetworkDataSourceImpl(
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key")),
            supabaseClient = get()
        )
    }
    // This is the only source here that uses the site URL instead of Supabase.
    single<WhatsNewNetworkDataSource> {
        WhatsNewNetworkDataSourceImpl(
            siteUrl = AppWebUrls.siteUrl
        )
    }

    single<ReceiptEmailApiClient> {
        ReceiptEmailApiClientImpl(
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key")),
            supabaseClient = get()
        )
    }

    single<ImageStorageApiClient> {
        ImageStorageApiClientImpl(
            supabaseUrl = get(named("supabase_url")),
            supabaseAnonKey = get(named("supabase_anon_key")),
            supabaseClient = get()
        )
    }

    // singleOf resolves the constructor parameters from the container and exposes the instance
    // under the interface type.
    singleOf(::SupabaseTokenInterceptorImpl) { bind<SupabaseTokenInterceptor>() }
}

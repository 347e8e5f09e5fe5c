package com.garmenix.project.data.repositories.remote

import com.garmenix.project.app.initKoin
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
import java.net.URI
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlinx.serialization.json.Json
import org.koin.core.context.stopKoin
import stubs.supabase.RunningSupabaseStub
import stubs.supabase.startSupabaseStub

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

/**
 * The stand-in on a free port with [settings], and the program's Koin modules joined against it as Main joins them, in a
 * fresh home. One Koin-run program per test JVM: clientModule reads SUPABASE_URL once, when it is first loaded.
 */
fun startStubProgram(settings: Map<String, String> = emptyMap()): RunningSupabaseStub =
    startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile(), settings = settings).also {
        System.setProperty("user.home", createTempDirectory("ora-home").toString())
        System.setProperty("SUPABASE_URL", it.url)
        System.setProperty("SUPABASE_ANON_KEY", "stand-in-anon-key")
        System.setProperty("ora.network.probe.port", URI(it.url).port.toString())
        initKoin()
    }

/** A test of the program as Main joins it (startStubProgram), stopped after each test. */
abstract class StubProgramTest(settings: Map<String, String> = emptyMap()) {
    protected val stub = startStubProgram(settings)

    @AfterTest
    fun stop() {
        stopKoin()
        stub.stop()
    }
}

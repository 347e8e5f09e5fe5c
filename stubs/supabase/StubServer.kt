// Stand-in for the Supabase backend: the Ktor server that answers the program's supabase-kt client
// on 127.0.0.1 (auth, PostgREST tables and RPCs, realtime, edge functions).
// Start: `java -cp <classpath> stubs.supabase.StubServerKt` with STUB_PORT and STUB_DATA_DIR set
// (system properties or environment); the program then runs with SUPABASE_URL=http://127.0.0.1:<port>.
package stubs.supabase

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement

/** A running stand-in: [url] is what SUPABASE_URL should be set to. */
class RunningSupabaseStub internal constructor(
    private val server: EmbeddedServer<*, *>,
    val port: Int,
    val dataDir: File,
    val store: StubStore,
) {
    val url: String get() = "http://127.0.0.1:$port"

    fun stop() = server.stop(100, 1_000)
}

/**
 * Starts the stand-in on 127.0.0.1. [port] 0 picks a free port (for tests); [settings] override
 * the system properties / environment (e.g. STUB_ADMIN_EMAILS).
 */
fun startSupabaseStub(
    port: Int = 0,
    dataDir: File,
    settings: Map<String, String> = emptyMap(),
): RunningSupabaseStub {
    val stubSettings = StubSettings(dataDir, settings)
    val store = StubStore(dataDir)
    val outbox = Outbox(File(dataDir, "outbox"))
    val auth = StubAuth(store, stubSettings, outbox)
    val realtime = StubRealtime()
    store.onChange(realtime::publish)
    val rpc = StubRpc(store, auth, stubSettings)
    val functions = StubFunctions(store, auth, stubSettings, outbox, dataDir)
    val rest = StubRest(store, auth, rpc)
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            auth.routes(this)
            rest.routes(this)
            realtime.routes(this)
            functions.routes(this)
        }
    }
    server.start(wait = false)
    val actualPort = runBlocking { server.engine.resolvedConnectors().first().port }
    return RunningSupabaseStub(server, actualPort, dataDir, store)
}

fun main() {
    val port = (System.getProperty("STUB_PORT") ?: System.getenv("STUB_PORT") ?: "54321").toInt()
    val dir = File(System.getProperty("STUB_DATA_DIR") ?: System.getenv("STUB_DATA_DIR") ?: "stub-data")
    val stub = startSupabaseStub(port, dir)
    println("Supabase stand-in listening on ${stub.url} (data in ${dir.absolutePath})")
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}

/** Email is not rebuilt: each message becomes a file in the outbox folder. */
class Outbox(private val dir: File) {
    @Synchronized
    fun write(to: String, subject: String, body: String): File {
        dir.mkdirs()
        val f = File(dir, "${System.currentTimeMillis()}-${newId().take(8)}.eml")
        f.writeText("To: $to\nSubject: $subject\nDate: ${nowIso()}\n\n$body\n")
        return f
    }
}

suspend fun ApplicationCall.respondJson(body: JsonElement, status: Int = 200) =
    respondText(body.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(status))

suspend fun ApplicationCall.respondRaw(text: String, status: Int = 200) =
    respondText(text, ContentType.Application.Json, HttpStatusCode.fromValue(status))

suspend fun ApplicationCall.respondEmpty(status: Int = 204) =
    respondBytes(ByteArray(0), null, HttpStatusCode.fromValue(status))

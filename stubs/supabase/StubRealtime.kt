// Stand-in for the Supabase backend: realtime on /realtime/v1/websocket (Phoenix protocol, JSON
// object frames for vsn 1.0.0 and array frames plus binary broadcasts for vsn 2.0.0). Joins and
// heartbeats are acknowledged, row changes go out as postgres_changes to the channels whose
// filters match, and broadcasts are relayed to the other members of the channel.
package stubs.supabase

import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

private const val GROWTH_TOPIC = "realtime:growth-console"

class StubRealtime {
    private val connections = CopyOnWriteArrayList<Connection>()
    private val nextChangeId = AtomicLong(1)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val growthPending = AtomicBoolean(false)

    private class Change(val id: Long, val config: JsonObject, val predicate: RowPredicate?)

    private class Joined(val joinRef: String?, val changes: List<Change>, val self: Boolean)

    private inner class Connection(val v2: Boolean) {
        val out = Channel<Frame>(Channel.UNLIMITED)
        val channels = java.util.concurrent.ConcurrentHashMap<String, Joined>()

        fun send(topic: String, event: String, payload: JsonElement, ref: String?, joinRef: String?) {
            val text = if (v2) {
                buildJsonArray {
                    add(joinRef?.let { JsonPrimitive(it) } ?: JsonNull)
                    add(ref?.let { JsonPrimitive(it) } ?: JsonNull)
                    add(JsonPrimitive(topic))
                    add(JsonPrimitive(event))
                    add(payload)
                }.toString()
            } else {
                buildJsonObject {
                    put("topic", topic)
                    put("event", event)
                    put("payload", payload)
                    put("ref", ref?.let { JsonPrimitive(it) } ?: JsonNull)
                    put("join_ref", joinRef?.let { JsonPrimitive(it) } ?: JsonNull)
                }.toString()
            }
            out.trySend(Frame.Text(text))
        }

        fun reply(topic: String, ref: String?, joinRef: String?, response: JsonObject = JsonObject(emptyMap())) =
            send(topic, "phx_reply", buildJsonObject {
                put("status", "ok")
                put("response", response)
            }, ref, joinRef)
    }

    fun routes(route: Route) {
        // No apikey or access token is read when the socket opens or when a channel joins, so any
        // client can subscribe here. Supabase Realtime refuses a socket opened without a valid API
        // key.
        route.webSocket("/realtime/v1/websocket") {
            val conn = Connection(call.request.queryParameters["vsn"]?.startsWith("2") == true)
            connections += conn
            val writer = launch { for (frame in conn.out) send(frame) }
            try {
                for (frame in incoming) {
                    when (frame) {
                        is Frame.Text -> runCatching { onText(conn, frame.readText()) }
                        is Frame.Binary -> runCatching { onBinary(conn, frame.readBytes()) }
                        else -> Unit
                    }
                }
            } finally {
                connections -= conn
                conn.out.close()
                writer.cancel()
            }
        }
        // Messages are relayed without checking any API key or the channel's privacy. The Supabase
        // broadcast endpoint rejects a request that carries no API key.
        route.post("/realtime/v1/api/broadcast") {
            val messages = call.jsonBody()["messages"] as? JsonArray ?: JsonArray(emptyList())
            for (m in messages) {
                val o = m as? JsonObject ?: continue
                val topic = "realtime:" + (o.str("topic") ?: continue)
                relayText(null, topic, o.str("event") ?: "", o["payload"] ?: JsonObject(emptyMap()))
            }
            call.respondEmpty(202)
        }
    }

    private fun onText(conn: Connection, text: String) {
        val topic: String
        val event: String
        val payload: JsonObject
        val ref: String?
        val joinRef: String?
        if (conn.v2) {
            val a = Json.parseToJsonElement(text).jsonArray
            joinRef = a[0].str(); ref = a[1].str(); topic = a[2].str() ?: return; event = a[3].str() ?: return
            payload = a.getOrNull(4) as? JsonObject ?: JsonObject(emptyMap())
        } else {
            val o = Json.parseToJsonElement(text).jsonObject
            joinRef = o.str("join_ref"); ref = o.str("ref"); topic = o.str("topic") ?: return; event = o.str("event") ?: return
            payload = o["payload"] as? JsonObject ?: JsonObject(emptyMap())
        }
        when (event) {
            "heartbeat" -> conn.reply(topic, ref, joinRef)
            "phx_join" -> join(conn, topic, payload, ref, joinRef)
            "phx_leave" -> {
                conn.channels.remove(topic)
                conn.reply(topic, ref, joinRef)
                conn.send(topic, "phx_close", JsonObject(emptyMap()), ref, joinRef)
            }
            "broadcast" -> {
                relayText(conn, topic, payload.str("event") ?: "", payload["payload"] ?: JsonObject(emptyMap()))
                if (ref != null) conn.reply(topic, ref, joinRef)
            }
            else -> if (ref != null) conn.reply(topic, ref, joinRef)
        }
    }

    private fun join(conn: Connection, topic: String, payload: JsonObject, ref: String?, joinRef: String?) {
        val config = payload["config"] as? JsonObject ?: JsonObject(emptyMap())
        val self = (config["broadcast"] as? JsonObject)?.str("self") == "true"
        val changes = (config["postgres_changes"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map { c ->
            val filter = c.str("filter")
            val predicate = filter?.takeIf { it.contains('=') }?.let {
                runCatching { columnFilter(it.substringBefore('='), it.substringAfter('=')) }.getOrNull()
            }
            Change(nextChangeId.getAndIncrement(), c, predicate)
        }
        conn.channels[topic] = Joined(joinRef, changes, self)
        conn.reply(topic, ref, joinRef, buildJsonObject {
            putJsonArray("postgres_changes") {
                changes.forEach { ch -> add(JsonObject(ch.config + ("id" to JsonPrimitive(ch.id)))) }
            }
        })
        conn.send(topic, "system", buildJsonObject {
            put("status", "ok")
            put("message", "Subscribed to PostgreSQL")
            put("extension", "postgres_changes")
            put("channel", topic.removePrefix("realtime:"))
        }, null, joinRef)
    }

    private fun relayText(from: Connection?, topic: String, event: String, payload: JsonElement) {
        for (c in connections) {
            val joined = c.channels[topic] ?: continue
            if (c === from && !joined.self) continue
            c.send(topic, "broadcast", buildJsonObject {
                put("type", "broadcast")
                put("event", event)
                put("payload", payload)
            }, null, joined.joinRef)
        }
    }

    /** vsn 2.0.0 binary push: kind 3, then lengths of join ref, ref, topic, event, meta, the encoding, then the fields. */
    private fun onBinary(conn: Connection, bytes: ByteArray) {
        if (bytes.size < 7 || bytes[0].toInt() != 3) return
        val joinRefLen = bytes[1].toInt() and 0xFF
        val refLen = bytes[2].toInt() and 0xFF
        val topicLen = bytes[3].toInt() and 0xFF
        val eventLen = bytes[4].toInt() and 0xFF
        val metaLen = bytes[5].toInt() and 0xFF
        val encoding = bytes[6]
        var at = 7 + joinRefLen + refLen
        val topic = String(bytes, at, topicLen); at += topicLen
        val event = String(bytes, at, eventLen); at += eventLen + metaLen
        val payload = bytes.copyOfRange(at, bytes.size)
        for (c in connections) {
            val joined = c.channels[topic] ?: continue
            if (c === conn && !joined.self) continue
            if (!c.v2) {
                if (encoding.toInt() == 1) relayText(null, topic, event, Json.parseToJsonElement(String(payload)))
                continue
            }
            // Kind 4 (user broadcast) without refs: kind, topic, event and meta lengths, encoding, fields.
            val frame = ByteArrayOutputStream().apply {
                write(4); write(topic.toByteArray().size); write(event.toByteArray().size); write(0); write(encoding.toInt())
                write(topic.toByteArray()); write(event.toByteArray()); write(payload)
            }.toByteArray()
            c.out.trySend(Frame.Binary(true, frame))
        }
    }

    /** Sends one row change to every joined channel whose postgres_changes config matches it. */
    fun publish(change: RowChange) {
        if (change.table in StubStore.internalTables) return
        val row = change.record ?: change.oldRecord ?: return
        // Each matching channel gets the row whatever its subscriber's token allows. Supabase
        // checks row-level security for postgres_changes before it sends a row to a subscriber.
        for (c in connections) {
            for ((topic, joined) in c.channels) {
                val ids = joined.changes.filter { ch ->
                    val ev = ch.config.str("event") ?: "*"
                    val table = ch.config.str("table")
                    (ch.config.str("schema") ?: "public") == "public" &&
                        (table == null || table == "*" || table == change.table) &&
                        (ev == "*" || ev == change.type) &&
                        (ch.predicate == null || ch.predicate.invoke(row))
                }.map { it.id }
                if (ids.isEmpty()) continue
                c.send(topic, "postgres_changes", buildJsonObject {
                    putJsonObject("data") {
                        put("schema", "public")
                        put("table", change.table)
                        put("commit_timestamp", change.at)
                        put("type", change.type)
                        put("record", change.record ?: JsonNull)
                        put("old_record", change.oldRecord ?: JsonNull)
                        putJsonArray("columns") {
                            // Every column is described with type text in this stub. Supabase
                            // reports each column's actual Postgres type.
                            row.keys.forEach { k -> add(buildJsonObject { put("name", k); put("type", "text") }) }
                        }
                        put("errors", JsonNull)
                    }
                    putJsonArray("ids") { ids.forEach { add(JsonPrimitive(it)) } }
                }, null, joined.joinRef)
            }
        }
        // The growth console learns, at most twice a second, that stored rows changed.
        if (growthPending.compareAndSet(false, true)) {
            scope.launch {
                delay(500)
                growthPending.set(false)
                relayText(null, GROWTH_TOPIC, "changed", buildJsonObject { put("table", change.table) })
            }
        }
    }
}

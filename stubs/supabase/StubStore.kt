// Stand-in for the Supabase backend: the row store. Every table is a list of JSON rows kept in
// memory and written to <data folder>/tables.json after each change, so a restart keeps them.
package stubs.supabase

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Properties
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** Settings of the stand-in: system property, then environment, then <data folder>/settings.properties. */
class StubSettings(private val dataDir: File, private val overrides: Map<String, String> = emptyMap()) {
    private val fileProps = Properties().apply {
        val f = File(dataDir, "settings.properties")
        if (f.isFile) f.inputStream().use { load(it) }
    }

    fun get(key: String): String? =
        overrides[key] ?: System.getProperty(key) ?: System.getenv(key) ?: fileProps.getProperty(key)

    fun get(key: String, default: String): String = get(key)?.takeIf { it.isNotBlank() } ?: default

    /** Platform admins: comma-separated emails, lower-cased. */
    val adminEmails: Set<String>
        get() = get("STUB_ADMIN_EMAILS", "").split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
}

/** One row change, handed to realtime. */
data class RowChange(val table: String, val type: String, val record: JsonObject?, val oldRecord: JsonObject?, val at: String)

class StubStore(val dataDir: File) {
    private val file = File(dataDir, "tables.json")
    private val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    private val listeners = mutableListOf<(RowChange) -> Unit>()
    private var lastStamp: Instant = Instant.EPOCH

    init {
        dataDir.mkdirs()
        if (file.isFile) {
            val root = Json.parseToJsonElement(file.readText()).jsonObject
            for ((name, rows) in root) tables[name] = rows.jsonArray.map { it.jsonObject }.toMutableList()
        }
    }

    fun onChange(listener: (RowChange) -> Unit) = synchronized(listeners) { listeners += listener }

    /**
     * Runs [block] under the store lock as one transaction: its changes are saved and announced
     * afterwards, or all undone when it throws.
     */
    fun <T> write(block: Tx.() -> T): T {
        val tx = Tx()
        val result = synchronized(this) {
            val r = try {
                tx.block()
            } catch (e: Throwable) {
                tx.before.forEach { (table, rows) -> if (rows == null) tables.remove(table) else tables[table] = rows.toMutableList() }
                throw e
            }
            if (tx.changes.isNotEmpty()) save()
            r
        }
        val ls = synchronized(listeners) { listeners.toList() }
        tx.changes.forEach { change -> ls.forEach { runCatching { it(change) } } }
        return result
    }

    fun rows(table: String): List<JsonObject> = synchronized(this) { tables[table]?.toList() ?: emptyList() }

    fun tableNames(): Set<String> = synchronized(this) { tables.keys.toSet() }

    /** Server time, strictly increasing, in microseconds like Postgres. */
    fun now(): String = synchronized(this) {
        var t = Instant.now().truncatedTo(ChronoUnit.MICROS)
        if (!t.isAfter(lastStamp)) t = lastStamp.plus(1, ChronoUnit.MICROS)
        lastStamp = t
        t.toString()
    }

    private fun save() {
        val root = JsonObject(tables.mapValues { JsonArray(it.value) })
        val tmp = File(dataDir, "tables.json.tmp")
        tmp.writeText(root.toString())
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    inner class Tx {
        val changes = mutableListOf<RowChange>()

        /** Each touched table as it was before this transaction (null: it did not exist). */
        val before = LinkedHashMap<String, List<JsonObject>?>()

        private fun touch(table: String) {
            if (table !in before) before[table] = tables[table]?.toList()
        }

        fun rows(table: String): List<JsonObject> = tables[table]?.toList() ?: emptyList()

        fun find(table: String, predicate: (JsonObject) -> Boolean): List<JsonObject> = rows(table).filter(predicate)

        fun first(table: String, predicate: (JsonObject) -> Boolean): JsonObject? = rows(table).firstOrNull(predicate)

        /** Inserts [row] with the defaults the database fills: an id, created_at and server_updated_at. */
        fun insert(table: String, row: JsonObject): JsonObject {
            val stamp = now()
            val full = JsonObject(buildMap {
                putAll(row)
                if (table !in internalTables) {
                    if (row["id"].isNullish()) put("id", JsonPrimitive(newId()))
                    if (row["created_at"].isNullish()) put("created_at", JsonPrimitive(stamp))
                    put("server_updated_at", JsonPrimitive(stamp))
                }
            })
            touch(table)
            // Here a table comes into being on its first insert and takes any keys as columns;
            // Postgres rejects a table or column that was never created.
            tables.getOrPut(table) { mutableListOf() } += full
            changes += RowChange(table, "INSERT", full, null, stamp)
            return full
        }

        /** Merges [patch] into every row matching [predicate]; returns the new rows. */
        fun update(table: String, patch: JsonObject, predicate: (JsonObject) -> Boolean): List<JsonObject> {
            // An update here on a table that was never written gives an empty list, where Postgres
            // reports that the relation does not exist. The delete below does the same.
            val list = tables[table] ?: return emptyList()
            touch(table)
            val out = mutableListOf<JsonObject>()
            for (i in list.indices) {
                val old = list[i]
                if (!predicate(old)) continue
                val stamp = now()
                val new = JsonObject(buildMap {
                    putAll(old)
                    putAll(patch)
                    if (table !in internalTables) put("server_updated_at", JsonPrimitive(stamp))
                })
                list[i] = new
                out += new
                changes += RowChange(table, "UPDATE", new, old, stamp)
            }
            return out
        }

        fun delete(table: String, predicate: (JsonObject) -> Boolean): List<JsonObject> {
            val list = tables[table] ?: return emptyList()
            val gone = list.filter(predicate)
            if (gone.isEmpty()) return gone
            touch(table)
            list.removeAll { r -> gone.any { it === r } }
            gone.forEach { changes += RowChange(table, "DELETE", null, it, now()) }
            return gone
        }

        /** Inserts [row], or merges it into the row that has the same values in [keys]. */
        fun upsert(table: String, row: JsonObject, keys: List<String>, ignoreDuplicates: Boolean = false): JsonObject? {
            // Any [keys] are matched here by comparing values in every row. Postgres accepts ON
            // CONFLICT only for columns covered by a unique index or constraint, and fails
            // otherwise.
            if (keys.isNotEmpty() && keys.all { !row[it].isNullish() }) {
                val match = { r: JsonObject -> keys.all { k -> sameValue(r[k], row[k]) } }
                if (first(table, match) != null) {
                    return if (ignoreDuplicates) null else update(table, row, match).firstOrNull()
                }
            }
            return insert(table, row)
        }
    }

    companion object {
        val internalTables = setOf(AUTH_USERS, AUTH_SESSIONS)
    }
}

const val AUTH_USERS = "auth.users"
const val AUTH_SESSIONS = "auth.sessions"

fun JsonElement?.isNullish(): Boolean = this == null || this is JsonNull

fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

fun JsonObject.str(key: String): String? = this[key].str()

fun sameValue(a: JsonElement?, b: JsonElement?): Boolean {
    if (a.isNullish() || b.isNullish()) return a.isNullish() && b.isNullish()
    return compareJson(a, b.str() ?: b.toString()) == 0
}

fun newId(): String = UUID.randomUUID().toString()

fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.MICROS).toString()

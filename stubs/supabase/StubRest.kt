// Stand-in for the Supabase backend: the PostgREST subset on /rest/v1/<table> and /rest/v1/rpc/<name>.
package stubs.supabase

import io.ktor.http.HttpMethod
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StubRest(private val store: StubStore, private val auth: StubAuth, private val rpc: StubRpc) {

    fun routes(route: Route) {
        route.route("/rest/v1/rpc/{name}") {
            handle { guarded(call) { callRpc(call, call.parameters["name"]!!) } }
        }
        route.route("/rest/v1/{table}") {
            handle { guarded(call) { table(call, call.parameters["table"]!!) } }
        }
    }

    private suspend fun guarded(call: ApplicationCall, block: suspend () -> Unit) {
        try {
            auth.tokenProblem(call)?.let { throw QueryException(401, it, "PGRST301") }
            block()
        } catch (e: QueryException) {
            call.respondJson(pgError(e.code, e.message ?: "error"), e.status)
        } catch (e: Exception) {
            call.respondJson(pgError("XX000", e.message ?: e.toString()), 500)
        }
    }

    private fun params(call: ApplicationCall): List<Pair<String, String>> =
        call.request.queryParameters.entries().flatMap { (k, vs) -> vs.map { k to it } }

    private fun prefer(call: ApplicationCall): Map<String, String> =
        call.request.headers.getAll("Prefer").orEmpty().flatMap { it.split(',') }
            .map { it.trim() }.filter { it.contains('=') }
            .associate { it.substringBefore('=') to it.substringAfter('=') }

    private suspend fun table(call: ApplicationCall, table: String) {
        if (table.startsWith("auth.")) throw QueryException(404, "relation \"$table\" does not exist", "42P01")
        // Plans are written by the billing service alone, which is not rebuilt: clients only read them.
        if (table == "business_subscriptions" && call.request.httpMethod !in setOf(HttpMethod.Get, HttpMethod.Head)) {
            throw QueryException(403, "permission denied for table business_subscriptions", "42501")
        }
        val params = params(call)
        val q = call.request.queryParameters
        val predicate = predicateFromParams(params)
        val prefs = prefer(call)
        val project = projection(q["select"])
        when (call.request.httpMethod) {
            HttpMethod.Get, HttpMethod.Head -> {
                var rows = store.rows(table).filter(predicate)
                if (table == "business_subscriptions") {
                    // Row-level security: a caller sees only the plans of businesses it belongs to.
                    val mine = auth.caller(call, requireSession = false)?.let { rpc.memberBusinessIds(it.userId) } ?: emptySet()
                    rows = rows.filter { it.str("business_id") in mine }
                }
                ordering(q["order"])?.let { rows = rows.sortedWith(it) }
                val total = rows.size
                var offset = q["offset"]?.toIntOrNull() ?: 0
                var limit = q["limit"]?.toIntOrNull()
                call.request.headers["Range"]?.let { range ->
                    val from = range.substringBefore('-').trim().toIntOrNull()
                    val to = range.substringAfter('-', "").trim().toIntOrNull()
                    if (from != null) { offset = from; if (to != null) limit = to - from + 1 }
                }
                rows = rows.drop(offset).let { r -> limit?.let { r.take(it) } ?: r }
                // Any count preference yields the exact total here, whether it is exact, planned
                // or estimated. PostgREST returns an estimate for planned and estimated.
                val countText = if (prefs["count"] != null) total.toString() else "*"
                call.response.header("Content-Range",
                    if (rows.isEmpty()) "*/$countText" else "$offset-${offset + rows.size - 1}/$countText")
                if (call.request.httpMethod == HttpMethod.Head) return call.respondEmpty(200)
                respondRows(call, rows.map(project), 200)
            }
            HttpMethod.Post -> {
                val body = parseBody(call)
                val resolution = prefs["resolution"]
                val keys = q["on_conflict"]?.split(',')?.map { it.trim() } ?: primaryKey(table)
                val written = store.write {
                    body.mapNotNull { row ->
                        when (resolution) {
                            "merge-duplicates" -> upsert(table, row, keys)
                            "ignore-duplicates" -> upsert(table, row, keys, ignoreDuplicates = true)
                            else -> {
                                if (keys.isNotEmpty() && keys.all { !row[it].isNullish() } &&
                                    first(table) { r -> keys.all { sameValue(r[it], row[it]) } } != null
                                ) throw QueryException(409, "duplicate key value violates unique constraint \"${table}_pkey\"", "23505")
                                insert(table, row)
                            }
                        }
                    }
                }
                writeResult(call, prefs, written.map(project), 201)
            }
            HttpMethod.Patch -> {
                val patch = Json.parseToJsonElement(call.receiveText()) as? JsonObject
                    ?: throw QueryException(400, "PATCH body must be one JSON object")
                val written = store.write {
                    update(table, patch, predicate).also { rows ->
                        // A role made OWNER, or no longer OWNER, carries its members' owner mark with it.
                        if (table == "roles") rows.forEach { role ->
                            update("business_memberships", buildJsonObject { put("is_owner", role.str("role_name") == "OWNER") }) {
                                it.str("role_id") == role.str("role_id")
                            }
                        }
                    }
                }
                writeResult(call, prefs, written.map(project), 200)
            }
            HttpMethod.Delete -> {
                val gone = store.write { delete(table, predicate) }
                writeResult(call, prefs, gone.map(project), 200)
            }
            else -> throw QueryException(405, "method not allowed")
        }
    }

    private suspend fun parseBody(call: ApplicationCall): List<JsonObject> =
        when (val body = Json.parseToJsonElement(call.receiveText().ifBlank { "[]" })) {
            is JsonArray -> body.map { it as? JsonObject ?: throw QueryException(400, "rows must be JSON objects") }
            is JsonObject -> listOf(body)
            else -> throw QueryException(400, "body must be a JSON object or array")
        }

    private suspend fun writeResult(call: ApplicationCall, prefs: Map<String, String>, rows: List<JsonObject>, status: Int) {
        if (prefs["count"] != null) call.response.header("Content-Range", "*/${rows.size}")
        if (prefs["return"] == "representation") respondRows(call, rows, status)
        else call.respondEmpty(if (status == 201) 201 else 204)
    }

    private suspend fun respondRows(call: ApplicationCall, rows: List<JsonElement>, status: Int) {
        if (call.request.headers["Accept"]?.contains("vnd.pgrst.object") == true) {
            if (rows.size != 1) {
                throw QueryException(406, "JSON object requested, multiple (or no) rows returned", "PGRST116")
            }
            return call.respondJson(rows.first(), status)
        }
        call.respondJson(JsonArray(rows), status)
    }

    private suspend fun callRpc(call: ApplicationCall, name: String) {
        val caller = auth.caller(call, requireSession = false)
        val args: JsonObject = if (call.request.httpMethod == HttpMethod.Post) {
            call.receiveText().let { if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it) as? JsonObject ?: JsonObject(emptyMap()) }
        } else {
            JsonObject(call.request.queryParameters.entries().associate { it.key to JsonPrimitive(it.value.first()) })
        }
        var result = rpc.call(name, args, caller)
        if (result is JsonArray && result.all { it is JsonObject }) {
            val q = call.request.queryParameters
            var rows = result.map { it as JsonObject }.filter(predicateFromParams(params(call).filter { it.first !in args.keys }))
            ordering(q["order"])?.let { rows = rows.sortedWith(it) }
            q["offset"]?.toIntOrNull()?.let { rows = rows.drop(it) }
            q["limit"]?.toIntOrNull()?.let { rows = rows.take(it) }
            val project = projection(q["select"])
            result = JsonArray(rows.map(project))
            if (call.request.headers["Accept"]?.contains("vnd.pgrst.object") == true) return respondRows(call, result, 200)
        }
        if (call.request.httpMethod == HttpMethod.Head) return call.respondEmpty(200)
        if (result is JsonNull && prefer(call)["return"] == "minimal") return call.respondEmpty(204)
        call.respondJson(result)
    }
}

/** Columns that identify a row of [table] when the caller names none. */
fun primaryKey(table: String): List<String> = tablePrimaryKeys[table] ?: listOf("id")

/**
 * Upserts and duplicate checks take their key columns from this fixed map, and any table not
 * listed here is treated as keyed by id. PostgREST instead uses each table's declared primary key.
 */
private val tablePrimaryKeys = mapOf(
    "users" to listOf("user_id", "business_id"),
    "business_memberships" to listOf("user_id", "business_id"),
    "customer_settings" to listOf("business_id"),
    "expense_policies" to listOf("business_id"),
    "receipt_branding" to listOf("business_id"),
    "return_policies" to listOf("business_id"),
    "user_tip_states" to listOf("user_id"),
)

fun pgError(code: String, message: String): JsonObject = buildJsonObject {
    put("code", code)
    put("details", JsonNull)
    put("hint", JsonNull)
    put("message", message)
}

// Stand-in for the Supabase backend: the PostgREST query subset (filters, logic trees, order,
// column selection) applied to the stored JSON rows.
package stubs.supabase

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Turns PostgREST query parameters into in-memory row predicates, comparators and projections over
 * JsonObject rows. Column filters and or/and trees are parsed once into RowPredicate closures, and
 * predicateFromParams joins them so that every one must hold. ordering builds a Comparator that
 * compares column values through compareValues and compareJson, and projection builds a function
 * that reshapes each row.
 */
typealias RowPredicate = (JsonObject) -> Boolean

class QueryException(val status: Int, message: String, val code: String = "PGRST100") : Exception(message)

private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns", "apikey")

/** Builds the row predicate from PostgREST query parameters (col=op.value, or=(...), and=(...), not.or=(...)). */
fun predicateFromParams(params: List<Pair<String, String>>): RowPredicate {
    val parts = params.filter { it.first !in reserved }.map { (key, value) ->
        when (key) {
            "or", "and", "not.or", "not.and" -> logic(key, value)
            else -> columnFilter(key, value)
        }
    }
    return { row -> parts.all { it(row) } }
}

private fun logic(key: String, value: String): RowPredicate {
    val negate = key.startsWith("not.")
    val isOr = key.removePrefix("not.") == "or"
    val inner = value.trim().removeSurrounding("(", ")")
    val items = splitTop(inner).map { logicItem(it) }
    val p: RowPredicate = if (isOr) { r -> items.any { it(r) } } else { r -> items.all { it(r) } }
    return if (negate) { r -> !p(r) } else p
}

/** One item inside or=(...): `col.op.value`, `or(...)`, `and(...)`, `not.and(...)`. */
private fun logicItem(item: String): RowPredicate {
    val s = item.trim()
    for (k in listOf("not.or", "not.and", "or", "and")) {
        if (s.startsWith("$k(")) return logic(k, s.substring(k.length))
    }
    val dot = s.indexOf('.')
    if (dot < 0) throw QueryException(400, "failed to parse logic tree ($s)")
    return columnFilter(s.substring(0, dot), s.substring(dot + 1))
}

/** Splits on commas that are outside parentheses, braces and double quotes. */
fun splitTop(s: String): List<String> {
    val out = mutableListOf<String>()
    var depth = 0
    var quoted = false
    val cur = StringBuilder()
    var i = 0
    while (i < s.length) {
        val c = s[i]
        when {
            c == '\\' && quoted && i + 1 < s.length -> { cur.append(c).append(s[i + 1]); i++ }
            c == '"' -> { quoted = !quoted; cur.append(c) }
            !quoted && (c == '(' || c == '{' || c == '[') -> { depth++; cur.append(c) }
            !quoted && (c == ')' || c == '}' || c == ']') -> { depth--; cur.append(c) }
            !quoted && depth == 0 && c == ',' -> { out += cur.toString(); cur.clear() }
            else -> cur.append(c)
        }
        i++
    }
    if (cur.isNotEmpty() || out.isNotEmpty()) out += cur.toString()
    return out
}

private fun unquote(v: String): String {
    val t = v.trim()
    return if (t.length >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
        t.substring(1, t.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
    } else t
}

/** `op.value` (optionally `not.op.value`) applied to column [column]; json paths `a->b`/`a->>b` are followed. */
fun columnFilter(column: String, expr: String): RowPredicate {
    var e = expr
    var negate = false
    if (e.startsWith("not.")) { negate = true; e = e.removePrefix("not.") }
    val dot = e.indexOf('.')
    val op = if (dot < 0) e else e.substring(0, dot)
    val raw = if (dot < 0) "" else e.substring(dot + 1)
    val test: (JsonElement?) -> Boolean = when (op) {
        "eq" -> { v -> compareJson(v, unquote(raw)) == 0 }
        "neq" -> { v -> compareJson(v, unquote(raw)).let { it != null && it != 0 } }
        "gt" -> { v -> (compareJson(v, unquote(raw)) ?: 0) > 0 && !v.isNullish() }
        "gte" -> { v -> (compareJson(v, unquote(raw)) ?: -1) >= 0 }
        "lt" -> { v -> (compareJson(v, unquote(raw)) ?: 0) < 0 }
        "lte" -> { v -> (compareJson(v, unquote(raw)) ?: 1) <= 0 }
        "like" -> { v -> v.str()?.let { likeRegex(unquote(raw), false).matches(it) } ?: false }
        "ilike" -> { v -> v.str()?.let { likeRegex(unquote(raw), true).matches(it) } ?: false }
        "is" -> when (raw.lowercase()) {
            "null" -> { v -> v.isNullish() }
            "not_null" -> { v -> !v.isNullish() }
            "true" -> { v -> (v as? JsonPrimitive)?.booleanOrNull == true }
            "false" -> { v -> (v as? JsonPrimitive)?.booleanOrNull == false }
            else -> { v -> v.isNullish() }
        }
        "in" -> {
            val values = splitTop(raw.trim().removeSurrounding("(", ")")).map { unquote(it) }
            ({ v -> values.any { compareJson(v, it) == 0 } })
        }
        "cs", "cd", "ov" -> {
            val wanted = setLiteral(raw)
            ({ v ->
                val have = elementsOf(v)
                when (op) {
                    "cs" -> wanted.all { w -> have.any { it == w } }
                    "cd" -> have.all { h -> wanted.any { it == h } }
                    else -> have.any { h -> wanted.any { it == h } }
                }
            })
        }
        else -> throw QueryException(400, "operator $op is not supported by the stand-in")
    }
    return { row ->
        val v = pathValue(row, column)
        val r = test(v)
        if (negate) !r && !(op != "is" && v.isNullish()) else r
    }
}

private fun setLiteral(raw: String): List<String> {
    val t = raw.trim()
    if (t.startsWith("[")) return (Json.parseToJsonElement(t) as JsonArray).map { it.str() ?: it.toString() }
    return splitTop(t.removeSurrounding("{", "}")).filter { it.isNotBlank() }.map { unquote(it) }
}

private fun elementsOf(v: JsonElement?): List<String> = when (v) {
    is JsonArray -> v.map { it.str() ?: it.toString() }
    is JsonPrimitive -> if (v is JsonNull) emptyList() else {
        val s = v.content.trim()
        if (s.startsWith("{")) splitTop(s.removeSurrounding("{", "}")).map { unquote(it) } else listOf(s)
    }
    else -> emptyList()
}

/** Reads `a`, `a->b` or `a->>b` from a row. */
fun pathValue(row: JsonObject, column: String): JsonElement? {
    if (!column.contains("->")) return row[column.substringBefore("::")]
    // Both -> and ->> return the raw JSON element here, whereas PostgREST returns text for ->>.
    val parts = column.split(Regex("->>?"))
    var cur: JsonElement? = row[parts.first()]
    for (p in parts.drop(1)) {
        cur = when (cur) {
            is JsonObject -> cur[p]
            is JsonArray -> p.toIntOrNull()?.let { cur.getOrNull(it) }
            else -> null
        }
    }
    return cur
}

private fun likeRegex(pattern: String, ignoreCase: Boolean): Regex {
    val sb = StringBuilder()
    for (c in pattern) {
        when (c) {
            '*', '%' -> sb.append(".*")
            '_' -> sb.append('.')
            else -> sb.append(Regex.escape(c.toString()))
        }
    }
    return if (ignoreCase) Regex(sb.toString(), setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    else Regex(sb.toString(), RegexOption.DOT_MATCHES_ALL)
}

/** Parses timestamps in the forms Postgres and kotlin.time print; null when [s] is not one. */
fun parseInstant(s: String): Instant? {
    if (s.length < 10 || !s[0].isDigit() || s[4] != '-') return null
    val t = s.trim().replace(' ', 'T')
    return runCatching { Instant.parse(t) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(t).toInstant() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(t.replace(Regex("([+-]\\d\\d)$"), "$1:00")).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(t).toInstant(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC) }.getOrNull()
}

/** Compares a row value with a filter literal: numbers as numbers, timestamps as instants, else text. Null when the value is null. */
fun compareJson(v: JsonElement?, literal: String): Int? {
    // Values are compared by their JSON shape and text form, not by the column's declared type as
    // Postgres does.
    if (v.isNullish()) return null
    val p = v as? JsonPrimitive ?: return v.toString().compareTo(literal)
    if (!p.isString) {
        p.booleanOrNull?.let { b -> return b.toString().compareTo(literal.lowercase()) }
        val d = p.doubleOrNull
        val l = literal.toDoubleOrNull()
        if (d != null && l != null) return d.compareTo(l)
    }
    val s = p.content
    val a = parseInstant(s)
    val b = if (a != null) parseInstant(literal) else null
    if (a != null && b != null) return a.compareTo(b)
    if (s == literal) return 0
    val dn = s.toDoubleOrNull()
    val ln = literal.toDoubleOrNull()
    if (dn != null && ln != null && s.indexOf('-', 1) < 0) return dn.compareTo(ln)
    return s.compareTo(literal)
}

/** Orders two row values: nulls by [nullsFirst], else as [compareJson]. */
fun compareValues(a: JsonElement?, b: JsonElement?, nullsFirst: Boolean): Int {
    val an = a.isNullish()
    val bn = b.isNullish()
    if (an && bn) return 0
    if (an) return if (nullsFirst) -1 else 1
    if (bn) return if (nullsFirst) 1 else -1
    return compareJson(a, b.str() ?: b.toString()) ?: 0
}

/** order=col.asc.nullslast,col2.desc */
fun ordering(order: String?): Comparator<JsonObject>? {
    if (order.isNullOrBlank()) return null
    val keys = splitTop(order).map { part ->
        val bits = part.trim().split('.')
        val col = bits[0]
        val desc = bits.drop(1).contains("desc")
        // Postgres puts nulls last ascending and first descending unless told otherwise.
        val nullsFirst = when {
            bits.contains("nullsfirst") -> true
            bits.contains("nullslast") -> false
            else -> desc
        }
        Triple(col, desc, nullsFirst)
    }
    return Comparator { x, y ->
        for ((col, desc, nullsFirst) in keys) {
            val xv = pathValue(x, col)
            val yv = pathValue(y, col)
            var c = compareValues(xv, yv, if (desc) !nullsFirst else nullsFirst)
            if (desc) c = -c
            if (c != 0) return@Comparator c
        }
        0
    }
}

/** select=a,b,alias:c,d::text; `*` keeps all. Embedded resources are not served. */
fun projection(select: String?): (JsonObject) -> JsonObject {
    if (select.isNullOrBlank() || select.trim() == "*") return { it }
    val cols = splitTop(select).map { it.trim() }.filter { it.isNotEmpty() }
    // PostgREST serves embedded resources through foreign-key relations; this stub rejects any
    // select item that contains a parenthesis.
    if (cols.any { it.contains('(') }) throw QueryException(400, "embedded resources are not served by the stand-in: $select")
    return { row ->
        JsonObject(buildMap {
            for (c in cols) {
                if (c == "*") { putAll(row); continue }
                val colon = c.indexOf(':')
                val hasAlias = colon > 0 && colon != c.indexOf("::")
                val expr = if (hasAlias) c.substring(colon + 1) else c
                // The ::type cast is dropped here, so the value keeps its stored JSON form,
                // whereas PostgREST applies the cast.
                val col = expr.substringBefore("::")
                val name = if (hasAlias) c.substring(0, colon) else col.split(Regex("->>?")).last()
                put(name, pathValue(row, col) ?: JsonNull)
            }
        })
    }
}

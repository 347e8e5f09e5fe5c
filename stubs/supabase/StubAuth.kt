// Stand-in for the Supabase backend: accounts (/auth/v1). A sign-in service is not rebuilt: accounts
// live in the row store, passwords are checked against salted PBKDF2 hashes, and the tokens are
// JWT-shaped (HS256 over a secret from the settings) carrying sub, email, role, session_id and exp.
package stubs.supabase

import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** The caller that a bearer token names. */
data class Caller(val userId: String, val email: String, val sessionId: String?)

class StubAuth(private val store: StubStore, private val settings: StubSettings, private val outbox: Outbox) {
    private val secret = settings.get("STUB_JWT_SECRET", "supabase-stand-in-secret").toByteArray()
    private val tokenSeconds = settings.get("STUB_TOKEN_SECONDS", "3600").toLong()
    private val random = SecureRandom()
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    fun token(userId: String, email: String, sessionId: String): String {
        val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val now = System.currentTimeMillis() / 1000
        val payload = buildJsonObject {
            put("sub", userId)
            put("email", email)
            put("role", "authenticated")
            put("aud", "authenticated")
            put("session_id", sessionId)
            put("iat", now)
            put("exp", now + tokenSeconds)
        }
        val body = "$header.${b64.encodeToString(payload.toString().toByteArray())}"
        return "$body.${b64.encodeToString(sign(body))}"
    }

    private fun sign(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray())

    /**
     * The user behind a valid, unexpired token; null otherwise. Like the real service, the tables
     * and functions only check the token, while the account endpoints also want an open session.
     */
    fun verify(token: String?, requireSession: Boolean = true): Caller? {
        val parts = token?.split('.') ?: return null
        if (parts.size != 3) return null
        val expected = b64.encodeToString(sign("${parts[0]}.${parts[1]}"))
        if (expected != parts[2]) return null
        val claims = runCatching {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        }.getOrNull() ?: return null
        val exp = claims.str("exp")?.toLongOrNull() ?: return null
        if (exp < System.currentTimeMillis() / 1000) return null
        val userId = claims.str("sub") ?: return null
        val sessionId = claims.str("session_id")
        if (requireSession && sessionId != null && store.rows(AUTH_SESSIONS).none { it.str("id") == sessionId }) return null
        if (store.rows(AUTH_USERS).none { it.str("id") == userId }) return null
        return Caller(userId, claims.str("email") ?: "", sessionId)
    }

    /**
     * Why PostgREST would refuse one of this stand-in's tokens ("JWT expired"); null when it is fine.
     * Tokens it did not sign (such as an anon key) count as anonymous.
     */
    fun tokenProblem(call: ApplicationCall): String? {
        val parts = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()?.split('.') ?: return null
        if (parts.size != 3) return null
        if (b64.encodeToString(sign("${parts[0]}.${parts[1]}")) != parts[2]) return null
        val exp = runCatching {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject.str("exp")?.toLongOrNull()
        }.getOrNull() ?: return "JWT is missing the exp claim"
        return if (exp < System.currentTimeMillis() / 1000) "JWT expired" else null
    }

    fun caller(call: ApplicationCall, requireSession: Boolean = true): Caller? =
        verify(call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim(), requireSession)

    /**
     * Hashes are PBKDF2-HMAC-SHA256 with 10,000 rounds and a 16-byte random salt, kept as Base64
     * salt, a colon, then the Base64 key. Supabase Auth stores bcrypt hashes instead. A bcrypt
     * hash has no colon, so passwordMatches returns false for one.
     */
    fun hash(password: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key)
    }

    private fun passwordMatches(stored: String?, password: String): Boolean {
        val salt = stored?.substringBefore(':', "")?.takeIf { it.isNotEmpty() } ?: return false
        return hash(password, Base64.getDecoder().decode(salt)) == stored
    }

    fun findAccount(email: String): JsonObject? =
        store.rows(AUTH_USERS).firstOrNull { it.str("email").equals(email.trim(), ignoreCase = true) }

    fun account(userId: String): JsonObject? = store.rows(AUTH_USERS).firstOrNull { it.str("id") == userId }

    /** Creates an account; null when the email is taken. */
    fun createAccount(email: String, password: String, metadata: JsonObject = JsonObject(emptyMap())): JsonObject? =
        store.write {
            if (first(AUTH_USERS) { it.str("email").equals(email.trim(), ignoreCase = true) } != null) return@write null
            val now = nowIso()
            insert(AUTH_USERS, buildJsonObject {
                put("id", newId())
                put("email", email.trim().lowercase())
                put("password_hash", hash(password))
                put("user_metadata", metadata)
                put("created_at", now)
                put("updated_at", now)
            })
        }

    fun userInfo(account: JsonObject): JsonObject = buildJsonObject {
        put("id", account.str("id"))
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", account.str("email"))
        put("phone", "")
        // Every account counts as confirmed from the moment it is created. Supabase Auth with
        // email confirmation turned on leaves these fields empty until the confirmation link is
        // opened.
        put("email_confirmed_at", account.str("created_at"))
        put("confirmed_at", account.str("created_at"))
        account.str("last_sign_in_at")?.let { put("last_sign_in_at", it) }
        putJsonObject("app_metadata") {
            put("provider", "email")
            putJsonArray("providers") { add(JsonPrimitive("email")) }
        }
        put("user_metadata", account["user_metadata"] as? JsonObject ?: JsonObject(emptyMap()))
        // Always empty here, while Supabase Auth lists an email identity for an email-and-password
        // user.
        putJsonArray("identities") {}
        put("created_at", account.str("created_at"))
        put("updated_at", account.str("updated_at"))
        put("is_anonymous", false)
    }

    /** Opens a session for [account] and returns the Session JSON the client imports. */
    fun openSession(account: JsonObject): JsonObject {
        val userId = account.str("id")!!
        val sessionId = newId()
        val refresh = b64.encodeToString(ByteArray(24).also { random.nextBytes(it) })
        val updated = store.write {
            insert(AUTH_SESSIONS, buildJsonObject {
                put("id", sessionId)
                put("user_id", userId)
                put("refresh_token", refresh)
                put("created_at", nowIso())
            })
            update(AUTH_USERS, buildJsonObject { put("last_sign_in_at", nowIso()) }) { it.str("id") == userId }.first()
        }
        return session(updated, sessionId, refresh)
    }

    private fun session(account: JsonObject, sessionId: String, refresh: String): JsonObject = buildJsonObject {
        put("access_token", token(account.str("id")!!, account.str("email") ?: "", sessionId))
        put("token_type", "bearer")
        put("expires_in", tokenSeconds)
        put("refresh_token", refresh)
        put("user", userInfo(account))
    }

    /** Ends sessions of [userId]: all, only [sessionId], or all but [sessionId]. */
    fun endSessions(userId: String, sessionId: String?, scope: String) = store.write {
        delete(AUTH_SESSIONS) { s ->
            s.str("user_id") == userId && when (scope) {
                "local" -> s.str("id") == sessionId
                "others" -> s.str("id") != sessionId
                else -> true
            }
        }
    }

    fun routes(route: Route) = route.route("/auth/v1") {
        route("/health") {
            handle {
                if (call.request.httpMethod == HttpMethod.Head) return@handle call.respondEmpty(200)
                call.respondJson(buildJsonObject { put("name", "GoTrue"); put("description", "Supabase stand-in") })
            }
        }
        post("/signup") {
            val body = call.jsonBody()
            val email = body.str("email")
            val password = body.str("password")
            if (email.isNullOrBlank() || password.isNullOrBlank()) {
                return@post call.authError(400, "validation_failed", "Signup requires a valid email and password")
            }
            if (password.length < 6) {
                return@post call.authError(422, "weak_password", "Password should be at least 6 characters.")
            }
            val account = createAccount(email, password, body["data"] as? JsonObject ?: JsonObject(emptyMap()))
                ?: return@post call.authError(422, "user_already_exists", "User already registered")
            // A session is returned on every sign-up. Supabase Auth does this only when email
            // confirmation is off; otherwise it returns the user without tokens.
            call.respondJson(openSession(account))
        }
        post("/token") {
            val body = call.jsonBody()
            when (call.request.queryParameters["grant_type"]) {
                "password" -> {
                    val account = body.str("email")?.let { findAccount(it) }
                    if (account == null || !passwordMatches(account.str("password_hash"), body.str("password") ?: "")) {
                        return@post call.authError(400, "invalid_credentials", "Invalid login credentials")
                    }
                    call.respondJson(openSession(account))
                }
                "refresh_token" -> {
                    val old = body.str("refresh_token")
                    val s = store.rows(AUTH_SESSIONS).firstOrNull { it.str("refresh_token") == old }
                    val account = s?.str("user_id")?.let { account(it) }
                    if (s == null || account == null) {
                        return@post call.authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                    }
                    // The old refresh token stops working as soon as it is replaced. Supabase Auth
                    // by default still accepts it for a short reuse interval.
                    val next = b64.encodeToString(ByteArray(24).also { random.nextBytes(it) })
                    store.write {
                        update(AUTH_SESSIONS, buildJsonObject { put("refresh_token", next) }) { it.str("id") == s.str("id") }
                    }
                    call.respondJson(session(account, s.str("id")!!, next))
                }
                else -> call.authError(400, "unsupported_grant_type", "unsupported grant type")
            }
        }
        get("/user") {
            val caller = caller(call) ?: return@get call.authError(403, "session_not_found", "Session from session_id claim in JWT does not exist")
            call.respondJson(userInfo(account(caller.userId)!!))
        }
        put("/user") {
            val caller = caller(call) ?: return@put call.authError(403, "session_not_found", "Session from session_id claim in JWT does not exist")
            val body = call.jsonBody()
            val password = body.str("password")
            if (password != null && password.length < 6) {
                return@put call.authError(422, "weak_password", "Password should be at least 6 characters.")
            }
            val updated = store.write {
                update(AUTH_USERS, buildJsonObject {
                    password?.let { put("password_hash", hash(it)) }
                    body.str("email")?.let { put("email", it.trim().lowercase()) }
                    (body["data"] as? JsonObject)?.let { put("user_metadata", it) }
                    put("updated_at", nowIso())
                }) { it.str("id") == caller.userId }.first()
            }
            call.respondJson(userInfo(updated))
        }
        post("/logout") {
            val caller = caller(call)
            if (caller != null) endSessions(caller.userId, caller.sessionId, call.request.queryParameters["scope"] ?: "global")
            call.respondEmpty(204)
        }
        post("/recover") {
            val email = call.jsonBody().str("email")
            val account = email?.let { findAccount(it) }
            // Like the real service, the answer does not reveal whether the account exists.
            if (account != null) {
                // This token never expires, and only a later request replaces it. Supabase Auth
                // recovery links stop working after a configured time.
                val token = newId()
                store.write { update(AUTH_USERS, buildJsonObject { put("recovery_token", token) }) { it.str("id") == account.str("id") } }
                val redirect = call.request.queryParameters["redirect_to"].orEmpty().encodeURLParameter()
                outbox.write(email, "Reset your password", "Open this link to set a new password:\n" +
                    "http://${call.request.headers["Host"]}/auth/v1/verify?type=recovery&token=$token&redirect_to=$redirect")
            }
            call.respondJson(JsonObject(emptyMap()))
        }
        // The mailed link: its one-use token opens a session, handed to redirect_to in the fragment as the real service does.
        get("/verify") {
            val token = call.request.queryParameters["token"]
            val account = store.rows(AUTH_USERS).firstOrNull { token != null && it.str("recovery_token") == token }
                ?: return@get call.authError(403, "otp_expired", "Email link is invalid or has expired")
            store.write { update(AUTH_USERS, buildJsonObject { put("recovery_token", JsonNull) }) { it.str("id") == account.str("id") } }
            val session = openSession(account)
            val fragment = listOf("access_token", "expires_in", "refresh_token", "token_type").joinToString("&") { "$it=${session.str(it)}" }
            // redirect_to is used exactly as given, even when empty or pointing anywhere. Supabase
            // Auth checks it against the project's allowed redirect URLs and otherwise sends the
            // user to the site URL.
            call.respondRedirect("${call.request.queryParameters["redirect_to"].orEmpty()}#$fragment&type=recovery")
        }
    }
}

suspend fun ApplicationCall.jsonBody(): JsonObject {
    val text = receiveText()
    if (text.isBlank()) return JsonObject(emptyMap())
    return Json.parseToJsonElement(text) as? JsonObject ?: JsonObject(emptyMap())
}

suspend fun ApplicationCall.authError(status: Int, code: String, message: String) =
    respondJson(buildJsonObject {
        put("code", status)
        put("error_code", code)
        put("msg", message)
        put("error", code)
        put("error_description", message)
    }, status)

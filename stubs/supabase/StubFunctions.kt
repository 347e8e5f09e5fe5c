// Stand-in for the Supabase backend: the edge functions (/functions/v1/<name>) that the program
// calls. Email is not rebuilt (messages go to the outbox folder), M-Pesa is not rebuilt (a push is
// recorded and reported paid for the amount pushed), images are kept in a folder and served back,
// and the desktop update check offers the release that the settings name.
package stubs.supabase

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class StubFunctions(
    private val store: StubStore,
    private val auth: StubAuth,
    private val settings: StubSettings,
    private val outbox: Outbox,
    private val dataDir: File,
) {
    private val imageDir = File(dataDir, "images")

    private fun base(call: ApplicationCall): String = "http://" + (call.request.headers["Host"] ?: "127.0.0.1")

    private fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to toJson(v) })

    private fun toJson(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is List<*> -> JsonArray(v.map { toJson(it) })
        else -> JsonPrimitive(v.toString())
    }

    fun routes(route: Route) {
        route.post("/functions/v1/invite-staff") { inviteStaff(call) }
        route.post("/functions/v1/r2_image_storage") { imageStorage(call) }
        route.get("/storage/v1/object/public/{path...}") {
            val rel = call.parameters.getAll("path").orEmpty().joinToString("/")
            val file = File(imageDir, rel).canonicalFile
            if (!file.path.startsWith(imageDir.canonicalPath) || !file.isFile) return@get call.respondEmpty(404)
            call.respondFile(file)
        }
        route.post("/functions/v1/email_receipt") { emailReceipt(call) }
        route.post("/functions/v1/business_email_verification") { sendVerification(call) }
        route.get("/functions/v1/business_email_verification") { confirmVerification(call) }
        route.post("/functions/v1/mpesa_proxy") { mpesa(call) }
        route.post("/functions/v1/save_mpesa_credentials") { saveMpesaCredentials(call) }
        route.post("/functions/v1/mpesa_go_live_request") { mpesaGoLive(call) }
        route.post("/functions/v1/{update}") {
            // The update function's name is a setting of the program (default check_desktop_update).
            if (call.parameters["update"] != settings.get("STUB_UPDATE_FUNCTION", "check_desktop_update")) {
                return@post call.respondJson(jsonOf("error" to "function not found"), 404)
            }
            checkDesktopUpdate(call)
        }
        route.get("/downloads/{name}") {
            val file = releaseFile()
            if (file == null || file.name != call.parameters["name"]) return@get call.respondEmpty(404)
            call.respondFile(file)
        }
        route.post("/functions/v1/admin_stats") { admin(call) { body -> if (body.str("view") == "feature_usage") featureUsage(body.str("days")?.toIntOrNull() ?: 30) else stats() } }
        route.post("/functions/v1/admin_send_nudge") { admin(call) { body -> sendNudge(body) } }
    }

    // ── Staff accounts ───────────────────────────────────────────────────────

    /** Creates the staff account and its membership in the caller's business. */
    private suspend fun inviteStaff(call: ApplicationCall) {
        val caller = auth.caller(call, requireSession = false)
            ?: return call.respondJson(jsonOf("success" to false, "error" to "Not signed in"), 401)
        val body = call.jsonBody()
        val email = body.str("email")
        val password = body.str("password")
        val businessId = body.str("businessId")
        val roleId = body.str("roleId")
        if (email.isNullOrBlank() || password.isNullOrBlank() || businessId == null || roleId == null) {
            return call.respondJson(jsonOf("success" to false, "error" to "email, password, businessId and roleId are required"), 400)
        }
        val inviterOk = store.rows("business_memberships").any {
            it.str("business_id") == businessId && it.str("user_id") == caller.userId && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
        }
        if (!inviterOk) return call.respondJson(jsonOf("success" to false, "error" to "You are not a member of this business"), 403)
        val account = auth.findAccount(email) ?: auth.createAccount(email, password)
            ?: return call.respondJson(jsonOf("success" to false, "error" to "Could not create the account"), 409)
        val userId = account.str("id")!!
        store.write {
            val match = { m: JsonObject -> m.str("user_id") == userId && m.str("business_id") == businessId }
            if (first("business_memberships", match) == null) {
                insert("business_memberships", jsonOf("id" to newId(), "user_id" to userId, "business_id" to businessId,
                    "role_id" to roleId, "membership_status" to "ACTIVE", "is_owner" to false))
            } else {
                update("business_memberships", jsonOf("role_id" to roleId, "membership_status" to "ACTIVE"), match)
            }
        }
        call.respondJson(jsonOf("success" to true, "userId" to userId, "email" to account.str("email")))
    }

    // ── Images ───────────────────────────────────────────────────────────────

    private suspend fun imageStorage(call: ApplicationCall) {
        val h = call.request.headers
        val bucket = h["x-r2-bucket"]?.trim('/')
        if (auth.caller(call, requireSession = false) == null) {
            return call.respondJson(jsonOf("success" to false, "error" to "Not signed in"), 401)
        }
        if (bucket.isNullOrBlank() || bucket.contains("..")) {
            return call.respondJson(jsonOf("success" to false, "error" to "x-r2-bucket is required"), 400)
        }
        val bucketDir = File(imageDir, bucket)
        fun safe(path: String?): File? = path?.trim('/')?.takeIf { it.isNotBlank() && !it.contains("..") }?.let { File(bucketDir, it) }
        fun url(f: File) = "${base(call)}/storage/v1/object/public/$bucket/" + f.relativeTo(bucketDir).invariantSeparatorsPath
        when (h["x-r2-operation"]) {
            "upload" -> {
                val target = safe(h["x-r2-object-path"]) ?: return call.respondJson(jsonOf("success" to false, "error" to "x-r2-object-path is required"), 400)
                val bytes = call.receive<ByteArray>()
                target.parentFile.mkdirs()
                target.writeBytes(bytes)
                call.respondJson(jsonOf("success" to true, "message" to "Uploaded", "publicUrl" to url(target)))
            }
            "delete" -> {
                val target = safe(h["x-r2-object-path"]) ?: return call.respondJson(jsonOf("success" to false, "error" to "x-r2-object-path is required"), 400)
                target.delete()
                call.respondJson(jsonOf("success" to true, "message" to "Deleted"))
            }
            "list" -> {
                val prefix = h["x-r2-prefix"]?.trim('/') ?: ""
                val urls = bucketDir.walkTopDown().filter { it.isFile }
                    .filter { it.relativeTo(bucketDir).invariantSeparatorsPath.startsWith(prefix) }
                    .map { url(it) }.toList()
                call.respondJson(jsonOf("success" to true, "urls" to urls))
            }
            else -> call.respondJson(jsonOf("success" to false, "error" to "unknown x-r2-operation"), 400)
        }
    }

    // ── Email ────────────────────────────────────────────────────────────────

    private suspend fun emailReceipt(call: ApplicationCall) {
        val body = call.jsonBody()
        val to = body.str("recipientEmail")
        if (auth.caller(call, requireSession = false) == null) return call.respondJson(jsonOf("error" to "Not signed in"), 401)
        if (to.isNullOrBlank() || !to.contains('@')) return call.respondJson(jsonOf("error" to "A valid recipient email is required"), 400)
        val business = store.rows("businesses").firstOrNull { it.str("business_id") == body.str("businessId") }
        outbox.write(to, "Receipt for order ${body.str("orderId")} from ${business?.str("name") ?: "your shop"}",
            body["receipt"].toString())
        call.respondJson(jsonOf("message" to "Invoice email sent to $to."))
    }

    private suspend fun sendVerification(call: ApplicationCall) {
        val businessId = call.jsonBody().str("businessId")
        val business = store.rows("businesses").firstOrNull { it.str("business_id") == businessId }
        val email = business?.str("contact_email")
        if (business == null || email.isNullOrBlank()) {
            return call.respondJson(jsonOf("success" to false, "error" to "Business or contact email not found"), 404)
        }
        val token = newId()
        store.write { insert("email_verifications", jsonOf("id" to token, "business_id" to businessId, "email" to email)) }
        outbox.write(email, "Verify your business email",
            "Open this link to verify ${business.str("name")}'s email:\n${base(call)}/functions/v1/business_email_verification?token=$token")
        call.respondJson(jsonOf("success" to true, "message" to "Verification email sent"))
    }

    private suspend fun confirmVerification(call: ApplicationCall) {
        val token = call.request.queryParameters["token"]
        val v = store.rows("email_verifications").firstOrNull { it.str("id") == token }
            ?: return call.respondText("This verification link is not valid.", ContentType.Text.Plain, HttpStatusCode.NotFound)
        store.write {
            update("businesses", jsonOf("contact_email_verified" to true, "contact_email_verified_at" to store.now())) {
                it.str("business_id") == v.str("business_id") && it.str("contact_email") == v.str("email")
            }
            delete("email_verifications") { it.str("id") == token }
        }
        call.respondText("Email verified. You can return to Ora.", ContentType.Text.Plain)
    }

    // ── M-Pesa ───────────────────────────────────────────────────────────────

    private suspend fun mpesa(call: ApplicationCall) {
        val body = call.jsonBody()
        val businessId = body.str("businessId")
        when (body.str("action")) {
            "initiate" -> {
                val amount = body.str("amount")?.toDoubleOrNull()
                if (businessId == null || body.str("phoneNumber").isNullOrBlank() || amount == null || amount <= 0) {
                    return call.respondJson(jsonOf("isSuccess" to false, "responseCode" to "1", "message" to "phone number and a positive amount are required",
                        "errorType" to "VALIDATION"))
                }
                val key = body.str("idempotencyKey")
                val push = store.write {
                    key?.let { k -> first("mpesa_pushes") { it.str("idempotency_key") == k } } ?: insert("mpesa_pushes", jsonOf(
                        "id" to newId(), "checkout_request_id" to "ws_CO_" + newId().replace("-", "").take(20),
                        "merchant_request_id" to newId().take(13), "business_id" to businessId,
                        "phone_number" to body.str("phoneNumber"), "amount" to amount, "account_reference" to body.str("accountReference"),
                        "description" to body.str("description"), "idempotency_key" to key, "status" to "PAID"))
                }
                call.respondJson(jsonOf("isSuccess" to true, "checkoutRequestId" to push.str("checkout_request_id"),
                    "merchantRequestId" to push.str("merchant_request_id"), "responseCode" to "0",
                    "message" to "Success. Request accepted for processing", "isPending" to true))
            }
            "query" -> {
                val push = store.rows("mpesa_pushes").firstOrNull {
                    it.str("checkout_request_id") == body.str("checkoutRequestId") && it.str("business_id") == businessId
                } ?: return call.respondJson(jsonOf("isSuccess" to false, "isComplete" to true, "resultCode" to "1",
                    "resultDescription" to "No such payment request"))
                // Any stored push answers completed and successful at once, whatever its status
                // field holds. Daraja's STK query reports the request as still being processed
                // until the customer answers the prompt on the phone, and can end cancelled or
                // failed.
                call.respondJson(jsonOf("isSuccess" to true, "isComplete" to true, "isPending" to false,
                    "merchantRequestId" to push.str("merchant_request_id"), "resultCode" to "0",
                    "resultDescription" to "The service request is processed successfully. Amount ${push.str("amount")}"))
            }
            else -> call.respondJson(jsonOf("isSuccess" to false, "message" to "unknown action"), 400)
        }
    }

    private suspend fun saveMpesaCredentials(call: ApplicationCall) {
        val body = call.jsonBody()
        val businessId = body.str("businessId") ?: return call.respondJson(jsonOf("success" to false, "error" to "businessId is required"), 400)
        store.write {
            // Secrets are kept only as a fingerprint: nothing ever calls a payment service with them.
            val row = jsonOf("id" to businessId, "business_id" to businessId,
                "passkey_sha256" to body.str("passkey")?.let { sha256(it.toByteArray()) },
                "consumer_key_sha256" to body.str("consumerKey")?.let { sha256(it.toByteArray()) },
                "consumer_secret_sha256" to body.str("consumerSecret")?.let { sha256(it.toByteArray()) })
            upsert("mpesa_credentials", row, listOf("business_id"))
            update("businesses", jsonOf("mpesa_config_status" to "PENDING_VERIFICATION")) { it.str("business_id") == businessId }
        }
        call.respondJson(jsonOf("success" to true))
    }

    private suspend fun mpesaGoLive(call: ApplicationCall) {
        val businessId = call.jsonBody().str("businessId")
            ?: return call.respondJson(jsonOf("success" to false, "status" to "INVALID"), 400)
        val (row, existed) = store.write {
            val old = first("mpesa_go_live_requests") { it.str("business_id") == businessId }
            (old ?: insert("mpesa_go_live_requests", jsonOf("id" to newId(), "business_id" to businessId, "status" to "PENDING"))) to (old != null)
        }
        call.respondJson(jsonOf("success" to true, "status" to row.str("status"), "requestId" to row.str("id"), "alreadyRequested" to existed))
    }

    // ── Desktop update ───────────────────────────────────────────────────────

    private fun releaseFile(): File? = settings.get("STUB_RELEASE_FILE")?.let { File(it) }?.takeIf { it.isFile }

    private fun versionParts(v: String) = v.split(Regex("[^0-9]+")).filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: 0 }

    private fun compareVersions(a: String, b: String): Int {
        val x = versionParts(a)
        val y = versionParts(b)
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Offers the release named by STUB_RELEASE_VERSION / STUB_RELEASE_FILE when it is newer than the caller's. */
    private suspend fun checkDesktopUpdate(call: ApplicationCall) {
        val body = call.jsonBody()
        val current = body.str("currentVersion") ?: "0.0.0"
        val version = settings.get("STUB_RELEASE_VERSION")
        val file = releaseFile()
        val channel = settings.get("STUB_RELEASE_CHANNEL", "stable")
        if (version == null || file == null || body.str("channel") != channel || compareVersions(version, current) <= 0) {
            return call.respondJson(jsonOf("updateAvailable" to false))
        }
        call.respondJson(jsonOf(
            "updateAvailable" to true,
            "latestVersion" to version,
            "mandatory" to (settings.get("STUB_RELEASE_MANDATORY") == "true"),
            "minimumSupportedVersion" to settings.get("STUB_RELEASE_MIN_VERSION"),
            "notes" to settings.get("STUB_RELEASE_NOTES"),
            "downloadUrl" to "${base(call)}/downloads/${file.name}",
            "sha256" to file.inputStream().use { input ->
                val md = MessageDigest.getInstance("SHA-256")
                val buf = ByteArray(64 * 1024)
                while (true) { val n = input.read(buf); if (n < 0) break; md.update(buf, 0, n) }
                md.digest().joinToString("") { "%02x".format(it) }
            },
            "installerType" to file.extension.lowercase(),
        ))
    }

    // ── Platform admin ───────────────────────────────────────────────────────

    private suspend fun admin(call: ApplicationCall, block: (JsonObject) -> JsonElement) {
        val caller = auth.caller(call, requireSession = false)
            ?: return call.respondJson(jsonOf("error" to "Not signed in"), 401)
        val email = auth.account(caller.userId)?.str("email")?.lowercase()
        if (email == null || email !in settings.adminEmails) return call.respondJson(jsonOf("error" to "Forbidden"), 403)
        call.respondJson(block(call.jsonBody()))
    }

    private class Biz(val row: JsonObject, val id: String, val planStatus: String, val trialEndsAt: Instant?,
                      val lastSeen: Instant?, val lastNudged: Instant?, val segments: List<String>)

    private val segmentInfo = linkedMapOf(
        "trial_expired" to Triple("Trial expired", "Trial ended without a paid plan", "plan"),
        "trial_ending_3d" to Triple("Trial ending", "Trial ends within 3 days", "plan"),
        "new_7d" to Triple("New this week", "Signed up in the last 7 days", "lifecycle"),
        "inactive_3d" to Triple("Inactive 3 days", "Not seen for 3 days", "activity"),
        "inactive_7d" to Triple("Inactive 7 days", "Not seen for 7 days", "activity"),
        "inactive_14d" to Triple("Inactive 14 days", "Not seen for 14 days", "activity"),
        "never_sold" to Triple("Never sold", "No order recorded yet", "adoption"),
        "no_expenses" to Triple("No expenses", "No expense recorded", "adoption"),
        "no_suppliers" to Triple("No suppliers", "No supplier added", "adoption"),
        "no_restock" to Triple("No restock", "No restock request sent", "adoption"),
        "no_feedback" to Triple("No feedback", "Never sent feedback", "adoption"),
        "no_return_rules" to Triple("No return rules", "No return policy set", "adoption"),
        "no_cash_count" to Triple("No cash count", "Never counted the cash drawer", "adoption"),
        "no_money_moves" to Triple("No money moves", "No cash movement recorded", "adoption"),
        "no_categories" to Triple("No categories", "No product category created", "adoption"),
        "no_receipt_logo" to Triple("No receipt logo", "Receipt branding has no logo", "adoption"),
        "works_alone" to Triple("Works alone", "No staff invited", "adoption"),
    )

    private fun hasRow(table: String, businessId: String, extra: (JsonObject) -> Boolean = { true }) =
        store.rows(table).any { it.str("business_id") == businessId && extra(it) }

    private fun businesses(now: Instant): List<Biz> {
        val devices = store.rows("user_devices")
        val visits = store.rows("feature_visits")
        val nudges = store.rows("nudge_deliveries")
        val subs = store.rows("business_subscriptions")
        return store.rows("businesses").mapNotNull { b ->
            val id = b.str("business_id") ?: return@mapNotNull null
            val start = b.str("trial_started_at")?.let { parseInstant(it) }
            val trialEnd = start?.plus(Duration.ofDays(b.str("trial_days")?.toLongOrNull() ?: 14))
            val mySubs = subs.filter { it.str("business_id") == id && it.str("period_type") != "TRIAL" }
            val paid = mySubs.any { s -> s.str("is_active") == "true" && (s.str("expires_at")?.toLongOrNull()?.let { it > now.toEpochMilli() } ?: true) }
            val plan = when {
                paid -> "paid"
                mySubs.isNotEmpty() -> "lapsed"
                trialEnd != null && now.isBefore(trialEnd) -> "trial_active"
                trialEnd != null -> "trial_expired"
                else -> "not_started"
            }
            val lastSeen = (devices.filter { it.str("business_id") == id }.mapNotNull { it.str("last_active_at") } +
                visits.filter { it.str("business_id") == id }.mapNotNull { it.str("last_visit_at") })
                .mapNotNull { parseInstant(it) }.maxOrNull()
            val lastNudged = nudges.filter { it.str("business_id") == id }.mapNotNull { it.str("created_at")?.let { s -> parseInstant(s) } }.maxOrNull()
            val created = b.str("created_at")?.let { parseInstant(it) }
            val idle = lastSeen?.let { Duration.between(it, now).toDays() }
            val segs = buildList {
                if (plan == "trial_expired") add("trial_expired")
                if (plan == "trial_active" && trialEnd != null && Duration.between(now, trialEnd).toDays() < 3) add("trial_ending_3d")
                if (created != null && Duration.between(created, now).toDays() < 7) add("new_7d")
                if (idle != null && idle >= 3) add("inactive_3d")
                if (idle != null && idle >= 7) add("inactive_7d")
                if (idle != null && idle >= 14) add("inactive_14d")
                if (!hasRow("orders", id)) add("never_sold")
                if (!hasRow("expenses", id)) add("no_expenses")
                if (!hasRow("suppliers", id)) add("no_suppliers")
                if (!hasRow("restock_requests", id)) add("no_restock")
                if (!hasRow("feedback_submissions", id)) add("no_feedback")
                if (!hasRow("return_policies", id)) add("no_return_rules")
                if (!hasRow("cash_counts", id)) add("no_cash_count")
                if (!hasRow("cash_movements", id)) add("no_money_moves")
                if (!hasRow("facet_flow_categories", id)) add("no_categories")
                if (!hasRow("receipt_branding", id) { !it.str("logo_url").isNullOrBlank() }) add("no_receipt_logo")
                if (store.rows("business_memberships").count { it.str("business_id") == id && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE" } <= 1) add("works_alone")
            }
            Biz(b, id, plan, trialEnd, lastSeen, lastNudged, segs)
        }
    }

    private fun owners(businessId: String): List<String> = store.rows("business_memberships").filter {
        it.str("business_id") == businessId && it.str("is_owner") == "true" && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
    }.mapNotNull { it.str("user_id") }.distinct()

    private fun capped(b: Biz, now: Instant) = b.lastNudged?.let { Duration.between(it, now).toHours() < 24 } ?: false

    private fun stats(): JsonElement {
        val now = Instant.now()
        val today = LocalDate.now(ZoneOffset.UTC)
        val all = businesses(now)
        val createdDays = all.mapNotNull { it.row.str("created_at")?.let { s -> parseInstant(s) }?.atZone(ZoneOffset.UTC)?.toLocalDate() }
        val devices = store.rows("user_devices")
        val visits = store.rows("feature_visits")
        val referrals = store.rows("referrals")
        return jsonOf(
            "generatedAt" to now.toString(),
            "totalBusinesses" to all.size,
            "signups" to jsonOf(
                "today" to createdDays.count { it == today },
                "last7d" to createdDays.count { !it.isBefore(today.minusDays(6)) },
                "last30d" to createdDays.count { !it.isBefore(today.minusDays(29)) },
                "daily" to (29 downTo 0).map { d -> today.minusDays(d.toLong()) }.map { day ->
                    jsonOf("date" to day.toString(), "count" to createdDays.count { it == day })
                },
            ),
            "plans" to jsonOf(
                "paid" to all.count { it.planStatus == "paid" }, "free_days" to 0,
                "trial_active" to all.count { it.planStatus == "trial_active" },
                "trial_expired" to all.count { it.planStatus == "trial_expired" },
                "lapsed" to all.count { it.planStatus == "lapsed" },
                "not_started" to all.count { it.planStatus == "not_started" },
            ),
            "activity" to jsonOf(
                "active24h" to all.count { b -> b.lastSeen?.let { Duration.between(it, now).toHours() < 24 } == true },
                "active7d" to all.count { b -> b.lastSeen?.let { Duration.between(it, now).toDays() < 7 } == true },
                "inactive7d" to all.count { b -> b.lastSeen?.let { Duration.between(it, now).toDays() >= 7 } == true },
                "unknown" to all.count { it.lastSeen == null },
            ),
            "segments" to segmentInfo.map { (key, info) ->
                jsonOf("key" to key, "label" to info.first, "description" to info.second, "group" to info.third,
                    "count" to all.count { key in it.segments })
            },
            "businesses" to all.map { b ->
                val device = devices.filter { it.str("business_id") == b.id }.maxByOrNull { it.str("last_active_at") ?: "" }
                val referral = referrals.firstOrNull { it.str("referred_business_id") == b.id }
                jsonOf(
                    "businessId" to b.id, "name" to (b.row.str("name") ?: ""), "createdAt" to b.row.str("created_at"),
                    "planStatus" to b.planStatus, "trialEndsAt" to b.trialEndsAt?.toString(),
                    "lastSeenAt" to b.lastSeen?.toString(), "lastNudgedAt" to b.lastNudged?.toString(),
                    "capped" to capped(b, now),
                    "hasPush" to devices.any { it.str("business_id") == b.id && !it.str("fcm_token").isNullOrBlank() },
                    "hasOwner" to owners(b.id).isNotEmpty(),
                    "appVersion" to device?.str("app_version"), "appPlatform" to device?.str("platform"),
                    "features" to visits.filter { it.str("business_id") == b.id }.mapNotNull { it.str("screen_key") }.distinct(),
                    "segments" to b.segments, "trialDays" to b.row.str("trial_days")?.toIntOrNull(),
                    "referralCode" to b.row.str("referral_code"),
                    "referredBy" to referral?.str("referrer_business_id"),
                    "referredAt" to referral?.str("created_at"), "referredPaidAt" to referral?.str("paid_at"),
                )
            },
            "adoption" to visits.mapNotNull { it.str("screen_key") }.distinct().sorted().map { key ->
                val rows = visits.filter { it.str("screen_key") == key }
                fun within(days: Long) = rows.filter { r ->
                    r.str("usage_date")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }?.let { !it.isBefore(today.minusDays(days - 1)) } == true
                }.mapNotNull { it.str("business_id") }.distinct().size
                jsonOf("key" to key, "feature" to key, "last7d" to within(7), "last30d" to within(30),
                    "ever" to rows.mapNotNull { it.str("business_id") }.distinct().size)
            },
            "versions" to devices.filter { it.str("signed_out_at") == null }
                .groupBy { it.str("app_version") to it.str("platform") }
                .map { (k, rows) -> jsonOf("version" to k.first, "platform" to k.second, "businesses" to rows.mapNotNull { it.str("business_id") }.distinct().size) },
            "referrals" to jsonOf(
                "openedReferrals" to referrals.size, "signedUpWithCode" to referrals.size,
                "referredOnTrial" to referrals.count { r -> all.any { it.id == r.str("referred_business_id") && it.planStatus == "trial_active" } },
                "referredPaid" to referrals.count { it.str("status") == "PAID" },
                "referrers" to referrals.mapNotNull { it.str("referrer_business_id") }.distinct().size,
            ),
        )
    }

    private fun featureUsage(days: Int): JsonElement {
        val since = LocalDate.now(ZoneOffset.UTC).minusDays((days - 1).coerceAtLeast(0).toLong())
        val rows = store.rows("feature_visits").filter { r ->
            r.str("usage_date")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }?.let { !it.isBefore(since) } == true
        }
        fun visits(rs: List<JsonObject>) = rs.sumOf { it.str("visit_count")?.toDoubleOrNull()?.toLong() ?: 0L }
        fun users(rs: List<JsonObject>) = rs.mapNotNull { it.str("user_id") }.distinct().size
        val names = store.rows("businesses").associate { it.str("business_id") to (it.str("name") ?: "") }
        val people = store.rows("users")
        return jsonOf(
            "days" to days, "since" to since.toString(), "totalVisits" to visits(rows), "activeUsers" to users(rows),
            "activeBusinesses" to rows.mapNotNull { it.str("business_id") }.distinct().size,
            "features" to rows.groupBy { it.str("screen_key") ?: "" }.map { (key, rs) ->
                fun on(p: String) = visits(rs.filter { it.str("platform")?.lowercase()?.contains(p) == true })
                jsonOf("screenKey" to key, "visits" to visits(rs), "users" to users(rs),
                    "businesses" to rs.mapNotNull { it.str("business_id") }.distinct().size,
                    "activeDays" to rs.mapNotNull { it.str("usage_date") }.distinct().size,
                    "androidVisits" to on("android"), "desktopVisits" to on("desktop"), "iosVisits" to on("ios"))
            }.sortedByDescending { (it["visits"] as JsonPrimitive).content.toLong() },
            "daily" to rows.groupBy { it.str("usage_date")?.take(10) ?: "" }.toSortedMap().map { (date, rs) ->
                jsonOf("date" to date, "visits" to visits(rs), "users" to users(rs),
                    "features" to rs.groupBy { it.str("screen_key") ?: "" }.map { (k, f) -> jsonOf("screenKey" to k, "visits" to visits(f), "users" to users(f)) })
            },
            "users" to rows.groupBy { (it.str("user_id") ?: "") to (it.str("business_id") ?: "") }.map { (key, rs) ->
                val u = people.firstOrNull { it.str("user_id") == key.first && it.str("business_id") == key.second }
                jsonOf("userId" to key.first, "businessId" to key.second, "businessName" to (names[key.second] ?: ""),
                    "name" to listOfNotNull(u?.str("first_name"), u?.str("last_name")).joinToString(" "),
                    "platforms" to rs.mapNotNull { it.str("platform") }.distinct(), "visits" to visits(rs),
                    "activeDays" to rs.mapNotNull { it.str("usage_date") }.distinct().size,
                    "lastVisitAt" to (rs.mapNotNull { it.str("last_visit_at") }.maxOrNull() ?: ""),
                    "favourites" to rs.groupBy { it.str("screen_key") ?: "" }.map { (k, f) -> k to visits(f) }
                        .sortedByDescending { it.second }.take(3).map { jsonOf("screenKey" to it.first, "visits" to it.second) })
            },
        )
    }

    /** Stores one nudge_deliveries row per owner of each targeted business that is not capped. */
    private fun sendNudge(body: JsonObject): JsonElement {
        val now = Instant.now()
        val all = businesses(now)
        val ids = (body["businessIds"] as? JsonArray)?.mapNotNull { it.str() }?.toSet()
        val segment = body.str("segment")
        val targets = all.filter { b -> (ids == null || b.id in ids) && (segment == null || segment in b.segments) }
        val noOwner = targets.filter { owners(it.id).isEmpty() }
        val cappedOut = targets.filter { it !in noOwner && capped(it, now) && body.str("overrideCap") != "true" }
        val receivers = targets - noOwner.toSet() - cappedOut.toSet()
        val dryRun = body.str("dryRun") == "true"
        val nudgeId = if (!dryRun && receivers.isNotEmpty()) newId() else null
        if (nudgeId != null) store.write {
            for (b in receivers) for (userId in owners(b.id)) {
                insert("nudge_deliveries", jsonOf("id" to newId(), "nudge_id" to nudgeId, "business_id" to b.id, "user_id" to userId,
                    "title" to body.str("title"), "body" to body.str("body"), "destination" to body.str("destination"),
                    "kind" to (body.str("kind") ?: "custom")))
            }
        }
        return jsonOf("targeted" to targets.size, "willReceive" to receivers.size, "skippedCapped" to cappedOut.size,
            "skippedNoOwner" to noOwner.size, "sent" to (nudgeId != null), "nudgeId" to nudgeId, "pushed" to 0)
    }
}

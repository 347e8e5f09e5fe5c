// Stand-in for the Supabase backend: the database functions (/rest/v1/rpc/<name>) that the program
// calls, each written from its callers (argument names sent, DTOs decoded) and working on the
// stored rows. No paid plan is ever granted here.
package stubs.supabase

import java.time.Duration
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put

private const val DEFAULT_TRIAL_DAYS = 14
private const val REFERRED_TRIAL_DAYS = 21

/** Every privilege key of a roles row; an OWNER role holds them all. */
private val ownerPrivilegeKeys = listOf(
    "canManageOrders", "canViewOrders", "canCreateOrders", "canUpdateOrders", "canCancelOrders",
    "canDeleteOrders", "canRefundOrders", "canDiscountOrders", "canReprintOrderReceipts",
    "canManageInventory", "canRestockInventory", "canAdjustInventoryStock", "canAdjustInventoryPrices",
    "canAddInventory", "canUpdateInventory", "canDeleteInventory", "canFullEditInventory",
    "canManagePayments", "canCollectPayments", "canRefundPayments", "canVoidPayments", "canDeletePayments",
    "canViewPaymentReports", "canManageUsers", "canInviteUsers", "canEditUsers", "canDisableUsers",
    "canDeleteUsers", "canEditUserPrivileges", "canViewReports", "canManageSettings", "canViewSettings",
    "canUpdateAuthSettings", "canUpdatePaymentSettings", "canUpdateReceiptSettings",
    "canUpdateBusinessSettings", "canManageSales", "canCheckoutSales", "canDiscountSales",
    "canOverrideSalesPrices", "canHoldSalesCarts", "canVoidSalesCarts", "canReturnSalesItems",
    "canManageBusiness", "canManageSuppliers", "canManageKitchen",
)

private fun fail(message: String, status: Int = 400): Nothing = throw QueryException(status, message, "P0001")

/** A refusal as the database functions raise it: the program reads the [code] inside the error message. */
private fun refuse(code: String, detail: String): Nothing = fail("$code: $detail")

private fun JsonObject.req(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: fail("$key is required")

private fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.let { it.doubleOrNull ?: it.content.toDoubleOrNull() } ?: 0.0

private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) ->
    k to when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }
})

class StubRpc(private val store: StubStore, private val auth: StubAuth, private val settings: StubSettings) {

    fun call(name: String, args: JsonObject, caller: Caller?): JsonElement {
        fun me(): Caller = caller ?: fail("not signed in", 401)
        return when (name) {
            "ora_server_now" -> JsonPrimitive(store.now())
            "signup_user" -> signupUser(args, me())
            "get_my_businesses" -> myBusinesses(me().userId)
            "get_owned_businesses" -> JsonArray(store.rows("businesses").filter { it.str("owner_id") == args.req("p_owner_id") }.map { b ->
                obj("business_id" to b.str("business_id"), "contact_first_name" to b.str("contact_first_name"),
                    "contact_last_name" to b.str("contact_last_name"), "contact_email" to b.str("contact_email"),
                    "contact_phone" to b.str("contact_phone"))
            })
            "sync_owner_memberships" -> JsonPrimitive(syncOwnerMemberships(args.req("p_owner_id")))
            "start_business_trial" -> startTrial(args)
            "ora_history_window" -> historyWindow(args.req("p_business_id"))
            "request_stock_adjustment" -> requestStockAdjustment(args)
            "approve_stock_adjustment" -> decideStockAdjustment(args, "APPROVED")
            "reject_stock_adjustment" -> decideStockAdjustment(args, "REJECTED")
            "revert_stock_adjustment" -> decideStockAdjustment(args, "REVERTED")
            "record_order_return" -> recordReturn(args)
            "undo_exchange_return" -> undoExchangeReturn(args.req("p_return_id"))
            "request_return_approval" -> requestReturnApproval(args)
            "cancel_return_approval" -> cancelReturnApproval(args)
            "decide_return_approval" -> decideReturnApproval(args)
            "store_credit_lookup" -> creditLookup(args.req("p_business_id"), args.req("p_holder"))
            "spend_store_credit" -> spendCredit(args["p_entry"] as? JsonObject ?: fail("p_entry is required"))
            "lookup_referral_code" -> JsonArray(listOfNotNull(businessByCode(args.req("p_code"))?.let { obj("business_name" to it.str("name")) }))
            "check_referral_code" -> JsonPrimitive(businessByCode(args.req("p_code")) != null)
            "apply_referral_code" -> applyReferral(args.req("p_business_id"), args.req("p_code"))
            "get_my_referrals" -> myReferrals(args.req("p_business_id"))
            "remove_team_member" -> removeMember(args.req("p_business_id"), args.req("p_user_id"), me())
            "leave_business" -> {
                if (args.req("p_user_id") != me().userId) refuse("NOT_ALLOWED", "only the member can leave")
                endMembership(args.req("p_business_id"), me().userId, "LEFT")
            }
            "request_owner_step_down" -> requestStepDown(args, me())
            "respond_owner_step_down" -> respondStepDown(args, me())
            "get_owner_step_down_requests" -> JsonArray(store.rows("owner_step_down_requests").filter {
                it.str("business_id") == args.req("p_business_id") && it.str("status") == "PENDING"
            })
            "record_feature_visits" -> recordVisits(args)
            "register_device" -> registerDevice(args, me())
            "list_my_devices" -> listDevices(me()) { it.str("user_id") == me().userId }
            "list_business_devices" -> {
                requireTeamRight(args.req("p_business_id"), me())
                listDevices(me()) { it.str("business_id") == args.req("p_business_id") }
            }
            "sign_out_device" -> signOutDevice(args.req("p_session_id"), me())
            "sign_out_other_devices" -> JsonPrimitive(signOutDevices { it.str("user_id") == me().userId && it.str("session_id") != me().sessionId })
            "sign_out_current_device" -> { signOutDevices { it.str("session_id") == me().sessionId }; JsonNull }
            "sign_out_member_devices" -> {
                val (businessId, userId) = args.req("p_business_id") to args.req("p_user_id")
                requireMemberOtherThanOwner(businessId, userId, me())
                JsonPrimitive(signOutDevices { it.str("user_id") == userId && it.str("business_id") == businessId })
            }
            else -> throw QueryException(404, "Could not find the function public.$name in the schema cache", "PGRST202")
        }
    }

    // ── Accounts and businesses ──────────────────────────────────────────────

    /** Business ids where [userId] holds an active membership. */
    fun memberBusinessIds(userId: String): Set<String> = store.rows("business_memberships")
        .filter { it.str("user_id") == userId && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE" }
        .mapNotNull { it.str("business_id") }.toSet() +
        store.rows("businesses").filter { it.str("owner_id") == userId }.mapNotNull { it.str("business_id") }

    private fun signupUser(a: JsonObject, caller: Caller): JsonElement {
        val userId = a.req("p_user_id")
        if (userId != caller.userId) fail("p_user_id must be the signed-in user", 403)
        val businessId = a.req("p_business_id")
        val roleId = a.req("p_role_id")
        val now = store.now()
        store.write {
            if (first("businesses") { it.str("business_id") == businessId } != null) fail("business already exists", 409)
            insert("businesses", obj(
                "id" to businessId, "business_id" to businessId, "name" to a.req("p_business_name"), "owner_id" to userId,
                "inventory_id" to a.str("p_inventory_id"), "business_type" to (a.str("p_business_type") ?: "SalesStore"),
                "business_status" to "Active", "contact_email" to a.str("p_email"), "contact_email_verified" to false,
                "contact_phone" to a.str("p_contact_phone"), "contact_first_name" to a.str("p_first_name"),
                "contact_last_name" to a.str("p_last_name"), "address_street" to a.str("p_address_street"),
                "address_city" to a.str("p_address_city"), "address_country" to a.str("p_address_country"),
                "mpesa_enabled" to false, "mpesa_account_type" to "NONE", "mpesa_config_status" to "NOT_CONFIGURED",
                "updated_at" to now, "trial_days" to DEFAULT_TRIAL_DAYS, "referral_code" to newReferralCode(a.req("p_business_name")),
            ))
            insert("roles", obj(
                "id" to roleId, "role_id" to roleId, "business_id" to businessId, "role_name" to "OWNER",
                "privileges" to JsonObject(ownerPrivilegeKeys.associateWith { JsonPrimitive(true) }), "last_update" to now,
            ))
            insert("users", obj(
                "id" to newId(), "user_id" to userId, "business_id" to businessId, "first_name" to a.str("p_first_name"),
                "last_name" to a.str("p_last_name"), "email" to a.str("p_email"), "phone" to a.str("p_contact_phone"),
                "role_id" to roleId, "is_approved" to true, "user_status" to "Active",
            ))
            insert("business_memberships", obj(
                "id" to newId(), "user_id" to userId, "business_id" to businessId, "role_id" to roleId,
                "membership_status" to "ACTIVE", "is_owner" to true,
            ))
        }
        return obj("success" to true, "business_id" to businessId)
    }

    private fun newReferralCode(name: String): String {
        val letters = name.uppercase().filter { it in 'A'..'Z' }.take(4).padEnd(4, 'X')
        while (true) {
            val code = letters + (1000..9999).random()
            if (businessByCode(code) == null) return code
        }
    }

    private fun myBusinesses(userId: String): JsonArray {
        val businesses = store.rows("businesses").associateBy { it.str("business_id") }
        val roles = store.rows("roles").associateBy { it.str("role_id") }
        return JsonArray(store.rows("business_memberships")
            .filter { it.str("user_id") == userId && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE" }
            .mapNotNull { m ->
                val b = businesses[m.str("business_id")] ?: return@mapNotNull null
                JsonObject(b + mapOf(
                    "membership_id" to JsonPrimitive(m.str("id") ?: "${m.str("user_id")}:${m.str("business_id")}"),
                    "user_id" to JsonPrimitive(userId),
                    "role_id" to (m["role_id"] ?: JsonNull),
                    "membership_status" to JsonPrimitive(m.str("membership_status") ?: "ACTIVE"),
                    "is_owner" to JsonPrimitive(m.str("is_owner") == "true" || b.str("owner_id") == userId),
                    "business_name" to (b["name"] ?: JsonNull),
                    "business_type" to JsonPrimitive(b.str("business_type") ?: "SalesStore"),
                    "business_status" to JsonPrimitive(b.str("business_status") ?: "Active"),
                    "mpesa_account_type" to JsonPrimitive(b.str("mpesa_account_type") ?: "NONE"),
                    "mpesa_config_status" to JsonPrimitive(b.str("mpesa_config_status") ?: "NOT_CONFIGURED"),
                    "business_created_at" to (b["created_at"] ?: JsonNull),
                    "business_updated_at" to (b["updated_at"] ?: JsonNull),
                    "role_name" to (roles[m.str("role_id")]?.get("role_name") ?: JsonNull),
                ))
            })
    }

    /** Gives the owner a membership in each owned business that has an OWNER role but no membership. */
    private fun syncOwnerMemberships(ownerId: String): Int = store.write {
        val owned = find("businesses") { it.str("owner_id") == ownerId }.mapNotNull { it.str("business_id") }
        var created = 0
        for (businessId in owned) {
            if (first("business_memberships") { it.str("user_id") == ownerId && it.str("business_id") == businessId } != null) continue
            val role = first("roles") { it.str("business_id") == businessId && it.str("role_name") == "OWNER" } ?: continue
            insert("business_memberships", obj("id" to newId(), "user_id" to ownerId, "business_id" to businessId,
                "role_id" to role.str("role_id"), "membership_status" to "ACTIVE", "is_owner" to true))
            created++
        }
        created
    }

    /** Records the trial start the program minted, once; a later call keeps the first start. */
    private fun startTrial(a: JsonObject): JsonElement {
        val businessId = a.req("p_business_id")
        val startedAt = a.req("p_started_at")
        val stored = store.write {
            val b = first("businesses") { it.str("business_id") == businessId } ?: fail("business not found", 404)
            b.str("trial_started_at") ?: run {
                update("businesses", obj("trial_started_at" to startedAt, "trial_days" to (b.str("trial_days")?.toIntOrNull() ?: DEFAULT_TRIAL_DAYS))) {
                    it.str("business_id") == businessId
                }
                startedAt
            }
        }
        return buildJsonArray { add(obj("trial_started_at" to stored)) }
    }

    private fun trialActive(b: JsonObject?): Boolean {
        val start = b?.str("trial_started_at")?.let { parseInstant(it) } ?: return false
        val days = b.str("trial_days")?.toLongOrNull() ?: DEFAULT_TRIAL_DAYS.toLong()
        return Instant.now().isBefore(start.plus(Duration.ofDays(days)))
    }

    /**
     * The history a plan allows: unlimited for pro or an active trial, 90 days for growth, 7 for
     * starter, else 1 day. The stand-in itself never marks a subscription active.
     */
    private fun historyWindow(businessId: String): JsonArray {
        val business = store.rows("businesses").firstOrNull { it.str("business_id") == businessId }
        val now = Instant.now()
        val active = store.rows("business_subscriptions").filter { s ->
            s.str("business_id") == businessId && s.str("is_active") == "true" && s.str("period_type") != "TRIAL" &&
                (s.str("expires_at")?.toLongOrNull()?.let { it > now.toEpochMilli() } ?: true)
        }.mapNotNull { it.str("entitlement_id") }.toSet()
        val days: Long? = when {
            "pro" in active || trialActive(business) -> null
            "growth" in active -> 90
            "starter" in active -> 7
            else -> 1
        }
        if (days == null) return JsonArray(listOf(obj("cutoff" to null, "cash" to 0.0, "mpesa" to 0.0, "carried" to 0.0)))
        val zone = java.time.ZoneOffset.UTC
        val cutoff = now.atZone(zone).toLocalDate().minusDays(days - 1).atStartOfDay(zone).toInstant()
        return JsonArray(listOf(carriedBalance(businessId, cutoff)))
    }

    /**
     * Money in hand at [cutoff], folded from the business's real money activity the way the
     * program folds it: anchored at the first opening count or start marker, sales in, refunds,
     * credit paybacks and till-paid expenses out, movements between accounts, and each count
     * leaving its cash gap. Null balances when tracking had not begun before the cutoff.
     */
    private fun carriedBalance(businessId: String, cutoff: Instant): JsonObject {
        fun rows(table: String) = store.rows(table).filter { it.str("business_id") == businessId }
        fun at(r: JsonObject, key: String) = r.str(key)?.let { parseInstant(it) }
        val counts = rows("cash_counts").filter { it.str("voided_at") == null }
        val movements = rows("cash_movements").filter { it.str("deleted_at") == null }
        val opening = counts.filter { it.str("kind") == "OPENING" }.minByOrNull { at(it, "counted_at") ?: Instant.MAX }
        val since = listOfNotNull(opening?.let { at(it, "counted_at") },
            movements.filter { it.str("kind") == "START" }.mapNotNull { at(it, "occurred_at") }.minOrNull()).minOrNull()
        if (since == null || !since.isBefore(cutoff)) {
            return obj("cutoff" to cutoff.toString(), "cash" to 0.0, "mpesa" to 0.0, "carried" to 0.0, "tracking_since" to since?.toString())
        }
        // (time, order, cash delta, mpesa delta, kind): order -1 opening/start, 0 activity, 1 counts.
        data class Ev(val t: Instant, val order: Int, val cash: Double, val mpesa: Double, val kind: String, val counted: Double = 0.0)
        val events = mutableListOf<Ev>()
        fun inWindow(t: Instant?) = t != null && !t.isBefore(since) && t.isBefore(cutoff)
        for (p in rows("payments")) {
            val t = at(p, "created_at")
            if (!inWindow(t) || p.str("status") !in setOf("COMPLETED", "PARTIALLY_PAID")) continue
            val amount = (p.num("paid_amount") - p.num("change_amount")).coerceAtLeast(0.0)
            if (amount <= 0.0) continue
            when (p.str("method")) {
                "CASH" -> events += Ev(t!!, 0, amount, 0.0, "SALE")
                "M_PESA" -> events += Ev(t!!, 0, 0.0, amount, "SALE")
            }
        }
        for (r in rows("order_returns")) {
            val t = at(r, "returned_at")
            val amount = r.num("refund_amount")
            if (!inWindow(t) || amount <= 0.0) continue
            events += if (r.str("refund_method") == "M_PESA") Ev(t!!, 0, 0.0, -amount, "REFUND") else Ev(t!!, 0, -amount, 0.0, "REFUND")
        }
        for (c in rows("credit_ledger")) {
            val t = at(c, "created_at")
            val amount = c.num("amount")
            if (!inWindow(t) || c.str("kind") != "REFUND" || amount >= 0.0 || c.str("return_id") != null) continue
            events += if (c.str("refund_method") == "M_PESA") Ev(t!!, 0, 0.0, amount, "REFUND") else Ev(t!!, 0, amount, 0.0, "REFUND")
        }
        for (e in rows("expenses")) {
            val paidFrom = e.str("paid_from")?.lowercase() ?: if (e.str("payment_method") == "M_PESA") "mpesa" else "cash"
            val t = at(e, "expense_date") ?: at(e, "updated_at")
            if (paidFrom == "owner" || (e.str("approval_status") ?: "APPROVED") != "APPROVED" || !inWindow(t)) continue
            val amount = e.num("amount")
            events += if (paidFrom == "mpesa") Ev(t!!, 0, 0.0, -amount, "EXPENSE") else Ev(t!!, 0, -amount, 0.0, "EXPENSE")
        }
        for (m in movements) {
            val t = at(m, "occurred_at")
            if (!inWindow(t)) continue
            val amount = m.num("amount")
            fun delta(account: String) = (if (m.str("to_account") == account) amount else 0.0) - (if (m.str("from_account") == account) amount else 0.0)
            val kind = m.str("kind") ?: ""
            events += Ev(t!!, if (kind == "START") -1 else 0, delta("cash"), delta("mpesa"), kind)
        }
        for (c in counts) {
            val t = at(c, "counted_at")
            if (!inWindow(t)) continue
            val isOpening = c === opening
            events += Ev(t!!, if (isOpening) -1 else 1, 0.0, 0.0, if (isOpening) "OPENING" else "COUNT", c.num("counted_amount"))
        }
        var cash = 0.0
        var mpesa = 0.0
        var gap = 0.0
        for (ev in events.sortedWith(compareBy<Ev> { it.t }.thenBy { it.order })) {
            when (ev.kind) {
                "OPENING" -> cash = ev.counted
                "COUNT" -> gap = ev.counted - cash
                else -> {
                    cash += ev.cash
                    mpesa += ev.mpesa
                    if (ev.kind == "ADJUSTMENT") gap -= ev.cash
                }
            }
        }
        return obj("cutoff" to cutoff.toString(), "cash" to cash, "mpesa" to mpesa, "carried" to gap, "tracking_since" to since.toString())
    }

    // ── Stock adjustments ────────────────────────────────────────────────────

    private fun requestStockAdjustment(a: JsonObject): JsonElement {
        val previous = a.num("p_previous_quantity")
        val requested = a.num("p_requested_quantity")
        val row = store.write {
            insert("stock_adjustment_requests", obj(
                "id" to newId(), "business_id" to a.req("p_business_id"), "item_id" to a.req("p_item_id"),
                "item_name" to (a.str("p_item_name") ?: ""), "item_type" to (a.str("p_item_type") ?: "PRODUCT"),
                "requested_by" to a.req("p_requested_by"), "previous_quantity" to previous,
                "requested_quantity" to requested, "delta_quantity" to requested - previous,
                "reason" to (a.str("p_reason") ?: ""), "status" to "PENDING", "requested_at" to store.now(),
            ))
        }
        return JsonArray(listOf(row))
    }

    /** Approving sets the item's stock to the requested quantity; reverting takes the delta back out. */
    private fun decideStockAdjustment(a: JsonObject, status: String): JsonElement {
        val id = a.req("p_request_id")
        val row = store.write {
            val r = first("stock_adjustment_requests") { it.str("id") == id } ?: fail("stock adjustment request not found", 404)
            val current = r.str("status")
            when (status) {
                "APPROVED", "REJECTED" -> if (current != "PENDING") fail("request is already $current")
                "REVERTED" -> if (current != "APPROVED") fail("only an approved request can be reverted")
            }
            val isProduct = (r.str("item_type") ?: "PRODUCT") == "PRODUCT"
            val table = if (isProduct) "products" else "raw_materials"
            val column = if (isProduct) "current_stock" else "quantity"
            val item = first(table) { it.str("id") == r.str("item_id") }
            if (item != null && status != "REJECTED") {
                val target = if (status == "APPROVED") r.num("requested_quantity") else item.num(column) - r.num("delta_quantity")
                update(table, obj(column to target, "updated_at" to store.now())) { it.str("id") == r.str("item_id") }
                // A product's change is written to its history, where the stock tracker pairs it with this request.
                if (isProduct) insert("product_updates", obj(
                    "id" to newId(), "business_id" to r.str("business_id"), "product_id" to r.str("item_id"),
                    "user_id" to r.str("requested_by"), "updated_by" to a.str("p_approver_id"), "name" to item.str("name"),
                    "quantity_change" to target - item.num(column), "previous_quantity" to item.num(column),
                    "new_quantity" to target, "update_type" to "QUANTITY_UPDATED", "reason" to r.str("reason"),
                    "created_at" to store.now(), "updated_at" to store.now(),
                ))
            }
            val stamp = store.now()
            update("stock_adjustment_requests", obj(
                "status" to status, "approved_by" to a.str("p_approver_id"), "decision_note" to a.str("p_decision_note"),
                (when (status) { "APPROVED" -> "approved_at"; "REJECTED" -> "rejected_at"; else -> "reverted_at" }) to stamp,
            )) { it.str("id") == id }.first()
        }
        return JsonArray(listOf(row))
    }

    // ── Returns and store credit ─────────────────────────────────────────────

    private fun recordReturn(a: JsonObject): JsonElement {
        val ret = a["p_return"] as? JsonObject ?: fail("p_return is required")
        val lines = (a["p_lines"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        val ledger = (a["p_ledger"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        store.write {
            upsert("order_returns", ret, listOf("id"))
            lines.forEach { upsert("order_return_lines", it, listOf("id")) }
            ledger.forEach { upsert("credit_ledger", it, listOf("id")) }
            ret.str("approval_request_id")?.let { requestId ->
                update("return_approval_requests", obj("status" to "COMPLETED", "completed_return_id" to ret.str("id"),
                    "completed_at" to store.now())) { it.str("id") == requestId }
            }
        }
        return JsonNull
    }

    /** Undoes a recorded exchange return while its credit is untouched: only this return's ISSUE entries may exist. */
    private fun undoExchangeReturn(returnId: String): JsonElement {
        store.write {
            val ret = first("order_returns") { it.str("id") == returnId } ?: return@write
            val entries = find("credit_ledger") { it.str("return_id") == returnId }
            if (entries.any { it.str("kind") != "ISSUE" }) fail("Some of this credit was already used, so the exchange can't be undone")
            val codes = entries.mapNotNull { it.str("voucher_code") }.toSet()
            if (codes.isNotEmpty() && find("credit_ledger") { it.str("voucher_code") in codes && it.str("return_id") != returnId }.isNotEmpty()) {
                fail("Some of this credit was already used, so the exchange can't be undone")
            }
            delete("credit_ledger") { it.str("return_id") == returnId }
            delete("order_return_lines") { it.str("return_id") == returnId }
            delete("order_returns") { it.str("id") == ret.str("id") }
        }
        return JsonNull
    }

    private fun requestReturnApproval(a: JsonObject): JsonElement {
        val req = a["p_request"] as? JsonObject ?: fail("p_request is required")
        val row = store.write {
            // A request already decided or completed keeps its state when its device sends it again.
            first("return_approval_requests") { it.str("id") == req.str("id") && it.str("status") != "PENDING" }?.let { return@write it }
            val pending = first("return_approval_requests") {
                it.str("order_id") == req.str("order_id") && it.str("status") == "PENDING" && it.str("id") != req.str("id")
            }
            if (pending != null) fail("A return approval is already pending for this order")
            upsert("return_approval_requests", JsonObject(req + ("status" to JsonPrimitive("PENDING"))), listOf("id"))
        }
        return JsonArray(listOfNotNull(row))
    }

    private fun cancelReturnApproval(a: JsonObject): JsonElement {
        val id = a.req("p_request_id")
        val row = store.write {
            val r = first("return_approval_requests") { it.str("id") == id } ?: fail("approval request not found", 404)
            if (r.str("requested_by") != a.req("p_requester_id")) fail("only the requester can cancel this request", 403)
            if (r.str("status") != "PENDING") fail("request is already ${r.str("status")}")
            update("return_approval_requests", obj("status" to "CANCELLED", "decided_at" to store.now())) { it.str("id") == id }.first()
        }
        return JsonArray(listOf(row))
    }

    private fun decideReturnApproval(a: JsonObject): JsonElement {
        val id = a.req("p_request_id")
        // The program sends ReturnApprovalDecision.name; the stored status is its past tense.
        val decision = when (a.req("p_decision").uppercase()) {
            "APPROVE", "APPROVED" -> "APPROVED"
            "REJECT", "REJECTED" -> "REJECTED"
            else -> fail("decision must be APPROVE or REJECT")
        }
        val row = store.write {
            val r = first("return_approval_requests") { it.str("id") == id } ?: fail("approval request not found", 404)
            if (r.str("status") != "PENDING") fail("request is already ${r.str("status")}")
            val lines = if (decision == "APPROVED") (a["p_approved_lines"] as? JsonArray ?: r["requested_lines"] ?: JsonArray(emptyList())) else JsonNull
            update("return_approval_requests", obj("status" to decision, "decided_by" to a.req("p_decider_id"),
                "approved_lines" to lines, "decision_note" to a.str("p_decision_note")?.ifBlank { null }, "decided_at" to store.now())) { it.str("id") == id }.first()
        }
        return JsonArray(listOf(row))
    }

    private fun holderMatches(entry: JsonObject, holder: String): Boolean =
        entry.str("voucher_code")?.equals(holder, ignoreCase = true) == true || entry.str("customer_phone") == holder

    /** The holder's entries: those naming [holder], and those under a code or phone that one of them also names. */
    private fun holderEntries(rows: List<JsonObject>, holder: String): List<JsonObject> {
        val named = rows.filter { holderMatches(it, holder) }
        val codes = named.mapNotNull { it.str("voucher_code")?.uppercase() }.toSet()
        val phones = named.mapNotNull { it.str("customer_phone") }.toSet()
        return rows.filter { it.str("voucher_code")?.uppercase() in codes || it.str("customer_phone") in phones }
    }

    private fun creditLookup(businessId: String, holder: String): JsonArray {
        val entries = holderEntries(store.rows("credit_ledger").filter { it.str("business_id") == businessId }, holder.trim())
        if (entries.isEmpty()) return JsonArray(emptyList())
        val issues = entries.filter { it.str("kind") == "ISSUE" }
        return JsonArray(listOf(obj(
            "holder_phone" to entries.firstNotNullOfOrNull { it.str("customer_phone") },
            "holder_name" to entries.lastOrNull { it.str("customer_name") != null }?.str("customer_name"),
            "holder_code" to entries.firstNotNullOfOrNull { it.str("voucher_code") },
            "balance" to entries.sumOf { it.num("amount") },
            "credits" to issues.size,
            "last_issued_at" to issues.mapNotNull { it.str("created_at") }.maxOrNull(),
        )))
    }

    /** Records a spend (a negative amount) when the holder's balance covers it; returns the balance left. */
    private fun spendCredit(entry: JsonObject): JsonElement = store.write {
        val holder = entry.str("voucher_code") ?: entry.str("customer_phone") ?: fail("the entry names no credit holder")
        val businessId = entry.req("business_id")
        fun balance() = holderEntries(find("credit_ledger") { it.str("business_id") == businessId }, holder).sumOf { it.num("amount") }
        if (first("credit_ledger") { it.str("id") == entry.str("id") } == null) {
            val before = balance()
            if (before + entry.num("amount") < -0.005) fail("CREDIT_ALREADY_USED balance=$before")
            insert("credit_ledger", entry)
        }
        JsonPrimitive(balance())
    }

    // ── Referrals ────────────────────────────────────────────────────────────

    private fun businessByCode(code: String): JsonObject? =
        store.rows("businesses").firstOrNull { it.str("referral_code")?.equals(code.trim(), ignoreCase = true) == true }

    private fun applyReferral(businessId: String, code: String): JsonElement {
        val result = store.write {
            val referrer = businessByCode(code) ?: refuse("REFERRAL_CODE_NOT_FOUND", "Referral code not found")
            val referred = first("businesses") { it.str("business_id") == businessId } ?: fail("business not found", 404)
            if (referrer.str("business_id") == businessId || referrer.str("owner_id") == referred.str("owner_id")) {
                refuse("REFERRAL_OWN_CODE", "You can't use your own referral code")
            }
            if (first("referrals") { it.str("referred_business_id") == businessId } != null) {
                refuse("REFERRAL_ALREADY_USED", "A referral code was already applied")
            }
            if (first("orders") { it.str("business_id") == businessId } != null) {
                refuse("REFERRAL_BUSINESS_NOT_NEW", "Only a new business can use a referral code")
            }
            insert("referrals", obj("id" to newId(), "referral_id" to newId(), "referrer_business_id" to referrer.str("business_id"),
                "referred_business_id" to businessId, "status" to "SIGNED_UP"))
            update("businesses", obj("trial_days" to REFERRED_TRIAL_DAYS)) { it.str("business_id") == businessId }
            obj("referrer_name" to referrer.str("name"), "trial_days" to REFERRED_TRIAL_DAYS)
        }
        return JsonArray(listOf(result))
    }

    private fun myReferrals(businessId: String): JsonArray {
        val businesses = store.rows("businesses").associateBy { it.str("business_id") }
        return JsonArray(store.rows("referrals").filter { it.str("referrer_business_id") == businessId }.map { r ->
            val b = businesses[r.str("referred_business_id")]
            val trialEnds = b?.str("trial_started_at")?.let { parseInstant(it) }
                ?.plus(Duration.ofDays(b.str("trial_days")?.toLongOrNull() ?: DEFAULT_TRIAL_DAYS.toLong()))
            obj("referral_id" to r.str("referral_id"), "referred_name" to (b?.str("name") ?: ""), "status" to r.str("status"),
                "created_at" to r.str("created_at"), "paid_at" to r.str("paid_at"), "trial_ends_at" to trialEnds?.toString(),
                "reward_days" to r.str("reward_days")?.toIntOrNull())
        })
    }

    // ── Team ─────────────────────────────────────────────────────────────────

    private fun isOwner(businessId: String, userId: String): Boolean =
        store.rows("business_memberships").any {
            it.str("business_id") == businessId && it.str("user_id") == userId && it.str("is_owner") == "true" &&
                (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
        }

    /** The caller must own the business, or hold [privilege] in their role there. */
    private fun requireTeamRight(businessId: String, caller: Caller, privilege: String? = null) {
        if (isOwner(businessId, caller.userId)) return
        val roleId = store.rows("business_memberships").firstOrNull {
            it.str("business_id") == businessId && it.str("user_id") == caller.userId && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
        }?.str("role_id")
        val role = store.rows("roles").firstOrNull { it.str("role_id") == roleId && roleId != null }
        if (privilege == null || (role?.get("privileges") as? JsonObject)?.str(privilege) != "true") {
            refuse("NOT_ALLOWED", "this account may not manage the team")
        }
    }

    private fun isActiveMember(businessId: String, userId: String): Boolean = store.rows("business_memberships").any {
        it.str("business_id") == businessId && it.str("user_id") == userId && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
    }

    /** An owner (or a holder of [privilege]) acting on another member of the business, who must not be an owner. */
    private fun requireMemberOtherThanOwner(businessId: String, userId: String, caller: Caller, privilege: String? = null) {
        requireTeamRight(businessId, caller, privilege)
        if (isOwner(businessId, userId)) refuse("OWNER_PROTECTED", "owners can't act on each other")
        if (!isActiveMember(businessId, userId)) refuse("MEMBER_NOT_FOUND", "no such member in this business")
    }

    private fun removeMember(businessId: String, userId: String, caller: Caller): JsonElement {
        requireMemberOtherThanOwner(businessId, userId, caller, "canDeleteUsers")
        return endMembership(businessId, userId, "REMOVED")
    }

    /** Ends a membership; the user's sales stay, their row turns inactive and their devices are signed out. */
    private fun endMembership(businessId: String, userId: String, status: String): JsonElement {
        store.write {
            if (isOwner(businessId, userId)) {
                val owners = find("business_memberships") {
                    it.str("business_id") == businessId && it.str("is_owner") == "true" && (it.str("membership_status") ?: "ACTIVE") == "ACTIVE"
                }
                if (owners.size <= 1) refuse("LAST_OWNER", "the only owner can't leave the business")
            }
            val match = { m: JsonObject -> m.str("business_id") == businessId && m.str("user_id") == userId }
            if (update("business_memberships", obj("membership_status" to status, "is_owner" to false), match).isEmpty()) {
                refuse("MEMBER_NOT_FOUND", "membership not found")
            }
            update("users", obj("user_status" to "InActive"), match)
        }
        signOutDevices { it.str("user_id") == userId && it.str("business_id") == businessId }
        return JsonNull
    }

    private fun requestStepDown(a: JsonObject, caller: Caller): JsonElement {
        val businessId = a.req("p_business_id")
        val target = a.req("p_target_user_id")
        requireTeamRight(businessId, caller)
        if (!isOwner(businessId, target) || target == caller.userId) refuse("MEMBER_NOT_FOUND", "the target must be another owner")
        store.write {
            if (first("owner_step_down_requests") { it.str("business_id") == businessId && it.str("target_user_id") == target && it.str("status") == "PENDING" } != null) {
                refuse("REQUEST_PENDING", "a step-down request is already pending")
            }
            insert("owner_step_down_requests", obj("id" to newId(), "request_id" to newId(), "business_id" to businessId,
                "requester_user_id" to caller.userId, "target_user_id" to target, "status" to "PENDING"))
        }
        return JsonNull
    }

    private fun respondStepDown(a: JsonObject, caller: Caller): JsonElement {
        val id = a.req("p_request_id")
        val approve = a.str("p_approve") == "true"
        val r = store.rows("owner_step_down_requests").firstOrNull { it.str("request_id") == id } ?: refuse("REQUEST_CLOSED", "request not found")
        if (r.str("target_user_id") != caller.userId) refuse("NOT_ALLOWED", "only the asked owner can answer")
        if (r.str("status") != "PENDING") refuse("REQUEST_CLOSED", "request is already ${r.str("status")}")
        // The new status is written in its own write before endMembership runs. If endMembership
        // then refuses, for example with LAST_OWNER or MEMBER_NOT_FOUND, the request stays
        // APPROVED and the membership stays active. PostgREST runs a call to a Postgres function
        // in one transaction, so the same refusal there would roll back both changes.
        store.write {
            update("owner_step_down_requests", obj("status" to if (approve) "APPROVED" else "DECLINED")) { it.str("request_id") == id }
        }
        if (approve) endMembership(r.req("business_id"), caller.userId, "LEFT")
        return JsonNull
    }

    // ── Usage and devices ────────────────────────────────────────────────────

    /** Adds each day's visits per user, device and screen; returns how many visit rows were taken in. */
    private fun recordVisits(a: JsonObject): JsonElement {
        val businessId = a.req("p_business_id")
        val visits = (a["p_visits"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
        store.write {
            for (v in visits) {
                val key = listOf("user_id", "device_id", "usage_date", "screen_key")
                val match = { r: JsonObject -> r.str("business_id") == businessId && key.all { k -> r.str(k) == v.str(k) } }
                val existing = first("feature_visits", match)
                if (existing == null) insert("feature_visits", JsonObject(v + ("business_id" to JsonPrimitive(businessId)) + ("id" to JsonPrimitive(newId()))))
                else update("feature_visits", obj("visit_count" to existing.num("visit_count") + v.num("visit_count"),
                    "last_visit_at" to maxOf(existing.str("last_visit_at") ?: "", v.str("last_visit_at") ?: "")), match)
            }
        }
        return JsonPrimitive(visits.size)
    }

    /** Registers this session's device; a device signed out from elsewhere learns it here. */
    private fun registerDevice(a: JsonObject, caller: Caller): JsonElement {
        val sessionId = caller.sessionId ?: fail("the token names no session")
        val now = store.now()
        return store.write {
            val row = first("user_devices") { it.str("session_id") == sessionId }
            when {
                row?.str("signed_out_at") != null -> JsonPrimitive("SIGNED_OUT")
                row != null -> {
                    update("user_devices", obj("last_active_at" to now, "app_version" to a.str("p_app_version"),
                        "business_id" to (a.str("p_business_id") ?: row.str("business_id")), "fcm_token" to a.str("p_fcm_token"))) {
                        it.str("session_id") == sessionId
                    }
                    JsonPrimitive("ACTIVE")
                }
                else -> {
                    insert("user_devices", obj("id" to newId(), "session_id" to sessionId, "user_id" to caller.userId,
                        "device_id" to a.str("p_device_id"), "device_name" to (a.str("p_device_name") ?: "Unknown device"),
                        "platform" to (a.str("p_platform") ?: "desktop"), "app_version" to a.str("p_app_version"),
                        "business_id" to a.str("p_business_id"), "fcm_token" to a.str("p_fcm_token"),
                        "signed_in_at" to now, "last_active_at" to now))
                    JsonPrimitive("ACTIVE")
                }
            }
        }
    }

    private fun listDevices(caller: Caller, filter: (JsonObject) -> Boolean): JsonArray {
        val users = store.rows("users")
        return JsonArray(store.rows("user_devices").filter { it.str("signed_out_at") == null && filter(it) }
            .sortedByDescending { it.str("last_active_at") }
            .map { d ->
                val u = users.firstOrNull { it.str("user_id") == d.str("user_id") && it.str("business_id") == d.str("business_id") }
                    ?: users.firstOrNull { it.str("user_id") == d.str("user_id") }
                val name = listOfNotNull(u?.str("first_name"), u?.str("last_name")).joinToString(" ").ifBlank { u?.str("email") }
                val owner = d.str("business_id")?.let { isOwner(it, d.str("user_id") ?: "") } ?: false
                JsonObject(d + mapOf("member_name" to (name?.let { JsonPrimitive(it) } ?: JsonNull),
                    "is_owner" to JsonPrimitive(owner), "is_current" to JsonPrimitive(d.str("session_id") == caller.sessionId)))
            })
    }

    /** Signs out one device: the caller's own other device, or a non-owner member's device in a business the caller owns. */
    private fun signOutDevice(sessionId: String, caller: Caller): JsonElement {
        if (sessionId == caller.sessionId) refuse("CURRENT_DEVICE", "use log out for this device")
        val d = store.rows("user_devices").firstOrNull { it.str("session_id") == sessionId && it.str("signed_out_at") == null }
            ?: refuse("DEVICE_NOT_FOUND", "no signed-in device has this session")
        val userId = d.str("user_id") ?: ""
        if (userId != caller.userId) requireMemberOtherThanOwner(d.str("business_id") ?: "", userId, caller)
        signOutDevices { it.str("session_id") == sessionId }
        return JsonNull
    }

    /** Marks matching devices signed out and ends their auth sessions; returns how many. */
    private fun signOutDevices(filter: (JsonObject) -> Boolean): Int {
        val ended = store.write {
            val rows = find("user_devices") { it.str("signed_out_at") == null && filter(it) }
            val sessions = rows.mapNotNull { it.str("session_id") }.toSet()
            update("user_devices", obj("signed_out_at" to store.now())) { it.str("session_id") in sessions && it.str("signed_out_at") == null }
            delete(AUTH_SESSIONS) { it.str("id") in sessions }
            rows.size
        }
        return ended
    }

}

/*
 * Picks canned nudge content for the admin screen. Template keys come from the current filters or
 * from a single selected business's stats. NUDGE_TEMPLATES holds the content, and each is
 * identified by its key string. SEGMENT_DEFAULT_TEMPLATE and FEATURE_DEFAULT_TEMPLATE map growth
 * segment keys and AdminFeature values onto those keys, and every value in both maps matches a key
 * in NUDGE_TEMPLATES, so renaming a template key means updating both maps. templateKeyFor first
 * tries the picked unused feature, then hands off to defaultTemplateKeyFor. That function tries
 * the picked segment, then the single business's suggested feature, then its first matching
 * segment. Both return only a key string or null, and the caller has to look the template up by
 * that key.
 */
package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.domain.models.notifications.NudgeDestination

/**
 * Canned nudge content: a [key], a display [label], the nudge's
 * [title] and [body], and an optional [destination].
 */
data class NudgeTemplate(
    val key: String,
    val label: String,
    val title: String,
    val body: String,
    val destination: NudgeDestination? = null,
)

/** Templates available for admin nudges; "custom" starts blank with no destination. */
val NUDGE_TEMPLATES: List<NudgeTemplate> = listOf(
    NudgeTemplate(
        key = "trial_ended",
        label = "Trial ended",
        title = "Your Ora trial has ended",
        body = "Keep selling without limits. Subscribe to unlock inventory and unlimited sales.",
        destination = NudgeDestination.SUBSCRIPTION
    ),
    NudgeTemplate(
        key = "we_miss_you",
        label = "We miss you",
        title = "We miss you at Ora",
        body = "Your shop's data is waiting. Come back and pick up where you left off.",
        destination = NudgeDestination.DASHBOARD
    ),
    NudgeTemplate(
        key = "did_you_know",
        label = "Did you know?",
        title = "Did you know?",
        body = "You can export your sales to CSV from the Orders screen.",
        destination = NudgeDestination.ORDERS
    ),
    NudgeTemplate(
        key = "restock",
        label = "Restock",
        title = "Reordering stock? Let Ora do the paperwork",
        body = "Pick the products running low, set how much you need, and send a ready-made PDF straight to your supplier. When it arrives, check off what came in so you always know if the order was filled in full.",
        destination = NudgeDestination.RESTOCK
    ),
    NudgeTemplate(
        key = "variants",
        label = "Variants",
        title = "Selling the same product in different sizes or colors?",
        body = "Add variants to a product and track stock and pricing for each one separately, all under one listing instead of duplicating products.",
        destination = NudgeDestination.ADD_PRODUCT
    ),
    NudgeTemplate(
        key = "services",
        label = "Services",
        title = "You can sell services too",
        body = "Add services like packaging or delivery as their own items - sell them on their own, or attach them to a product right at checkout.",
        destination = NudgeDestination.ADD_PRODUCT
    ),
    NudgeTemplate(
        key = "feedback",
        label = "Feedback",
        title = "Got a minute for Ora?",
        body = "Tell us what's working and what's not - it takes less than a minute and helps us build what you actually need next.",
        destination = NudgeDestination.FEEDBACK
    ),
    NudgeTemplate(
        key = "track_expenses",
        label = "Track expenses",
        title = "Know your real profit, not just your sales",
        body = "Log rent, stock, and other costs in Ora and see your actual margin, not just revenue, right on your dashboard.",
        destination = NudgeDestination.ADD_EXPENSE
    ),
    NudgeTemplate(
        key = "categories",
        label = "Categories",
        title = "Find products faster with categories",
        body = "Group your products into categories so they're easier to browse at checkout and easier to track in your reports.",
        destination = NudgeDestination.ADD_CATEGORY
    ),
    NudgeTemplate(
        key = "trial_ending",
        label = "Trial ending soon",
        title = "Your Ora trial ends in a few days",
        body = "Don't lose access to inventory and sales tracking - subscribe now to keep everything running smoothly.",
        destination = NudgeDestination.SUBSCRIPTION
    ),
    NudgeTemplate(
        key = "win_back",
        label = "Win back",
        title = "Come back to Ora on a paid plan",
        body = "Your subscription lapsed, but your data's still here. Resubscribe to pick up right where you left off.",
        destination = NudgeDestination.SUBSCRIPTION
    ),
    NudgeTemplate(
        key = "first_sale",
        label = "First sale",
        title = "Ready to make your first sale?",
        body = "Your catalog's set up - head to Checkout and ring up your first order in Ora.",
        destination = NudgeDestination.CATALOG
    ),
    NudgeTemplate(
        key = "suppliers",
        label = "Suppliers",
        title = "Add your suppliers to speed up restocking",
        body = "Save your suppliers' details once, then send them ready-made restock orders straight from Ora.",
        destination = NudgeDestination.SUPPLIERS
    ),
    NudgeTemplate(
        key = "welcome",
        label = "Welcome",
        title = "Welcome to Ora!",
        body = "You're all set up - explore your dashboard, add your first products, and start selling.",
        destination = NudgeDestination.DASHBOARD
    ),
    NudgeTemplate(
        key = "add_products",
        label = "Add products",
        title = "Add your products to Ora",
        body = "Add what you sell with prices and stock levels, and Ora keeps count for you every time you make a sale.",
        destination = NudgeDestination.ADD_PRODUCT
    ),
    NudgeTemplate(
        key = "orders",
        label = "Orders",
        title = "Every sale, in one place",
        body = "Open Orders to look up past sales, reprint or share receipts, and see what's still pending.",
        destination = NudgeDestination.ORDERS
    ),
    NudgeTemplate(
        key = "stock_tracker",
        label = "Stock tracker",
        title = "See every stock change",
        body = "The stock tracker on your dashboard shows every restock, adjustment and sale that changed your inventory, and who made it.",
        destination = NudgeDestination.STOCK_TRACKER
    ),
    NudgeTemplate(
        key = "reports",
        label = "Reports",
        title = "How much did you actually make?",
        body = "Open Accounts to see your sales, costs and profit for any day, week or month.",
        destination = NudgeDestination.ACCOUNTS
    ),
    NudgeTemplate(
        key = "insights",
        label = "Insights",
        title = "Know your best sellers",
        body = "Product Insights shows which products sell the most and which bring in the most profit, so you know what to restock first.",
        destination = NudgeDestination.PRODUCT_INSIGHTS
    ),
    NudgeTemplate(
        key = "team",
        label = "Team",
        title = "Bring your team into Ora",
        body = "Invite your staff, give each person their own login and role, and see who made each sale.",
        destination = NudgeDestination.USER_MANAGEMENT
    ),
    NudgeTemplate(
        key = "notifications",
        label = "Notifications",
        title = "Never miss a low-stock alert",
        body = "Check your notifications for low stock and restock updates, and choose which alerts you want.",
        destination = NudgeDestination.NOTIFICATIONS
    ),
    NudgeTemplate(
        key = "settings",
        label = "Settings",
        title = "Make Ora fit your shop",
        body = "Set up your business details, receipts, printer and app lock in Settings.",
        destination = NudgeDestination.STORE_SETTINGS
    ),
    NudgeTemplate(
        key = "returns",
        label = "Returns",
        title = "A customer brought something back?",
        body = "Open the order and tap Return. Ora puts the item back in stock and takes the refund out of today's cash, so your numbers stay right.",
        destination = NudgeDestination.ORDERS
    ),
    NudgeTemplate(
        key = "exchanges",
        label = "Exchanges",
        title = "Swap it for something else",
        body = "When a customer wants a different size or colour, start an exchange from the order. Ora works out who owes what.",
        destination = NudgeDestination.ORDERS
    ),
    NudgeTemplate(
        key = "return_rules",
        label = "Return rules",
        title = "Set your return rules once",
        body = "Choose how many days customers have to return, what can be returned and who can approve it. Your cashiers follow the same rules every time.",
        destination = NudgeDestination.RETURN_RULES
    ),
    NudgeTemplate(
        key = "store_credit",
        label = "Store credit",
        title = "Keep the sale, not the refund",
        body = "Let customers keep what you owe them as store credit and spend it on their next visit. Accounts shows who still has credit.",
        destination = NudgeDestination.STORE_CREDIT
    ),
    NudgeTemplate(
        key = "cash_count",
        label = "Cash count",
        title = "Does your drawer match?",
        body = "Count your cash at closing and Ora tells you straight away if anything is missing or extra.",
        destination = NudgeDestination.ACCOUNTS
    ),
    NudgeTemplate(
        key = "money_moves",
        label = "Money in hand",
        title = "Know where your money is",
        body = "Record cash you take home, float you add and money sent to M-Pesa or the bank, so Money in hand always matches what you really have.",
        destination = NudgeDestination.ACCOUNTS
    ),
    NudgeTemplate(
        key = "customers",
        label = "Customers",
        title = "Know who buys from you",
        body = "Turn on Customers in Store settings to name who each order is for, see who spends the most and spot your regulars.",
        destination = NudgeDestination.CUSTOMER_SETTINGS
    ),
    NudgeTemplate(
        key = "regular_orders",
        label = "Regular orders",
        title = "Same order every week?",
        body = "Save a customer's regular order once and start it in one tap next time, or let Ora have it ready when it's due.",
        destination = NudgeDestination.REGULAR_ORDERS
    ),
    NudgeTemplate(
        key = "receipt_logo",
        label = "Receipt logo",
        title = "Put your logo on every receipt",
        body = "Add your logo and colours in Store settings › Receipts & invoices. Receipts, invoices and restock requests then look like your shop.",
        destination = NudgeDestination.RECEIPT_SETTINGS
    ),
    NudgeTemplate(
        key = "store_settings",
        label = "Store settings",
        title = "Set Ora up the way your shop works",
        body = "Store settings is where you choose your return rules, receipt look, printer and whether to ask who each order is for.",
        destination = NudgeDestination.STORE_SETTINGS
    ),
    NudgeTemplate(
        key = "app_lock",
        label = "App lock",
        title = "Did you know? Ora can lock itself",
        body = "Ask for a PIN when Ora opens or after it sits idle, or sign out automatically after no activity. Choose what suits your shop in Authentication settings.",
        destination = NudgeDestination.AUTH_SETTINGS
    ),
    NudgeTemplate(
        key = "printer",
        label = "Receipt printer",
        title = "Print receipts at the till",
        body = "Connect your receipt printer in Store settings, print a test page, and every sale can print with your logo in one tap.",
        destination = NudgeDestination.PRINTER_SETTINGS
    ),
    NudgeTemplate("custom", "Custom", "", "")
)

/** Default template key per growth segment key. */
val SEGMENT_DEFAULT_TEMPLATE: Map<String, String> = mapOf(
    "trial_expired" to "trial_ended",
    "trial_ending_3d" to "trial_ending",
    "lapsed" to "win_back",
    "inactive_3d" to "we_miss_you",
    "inactive_7d" to "we_miss_you",
    "inactive_14d" to "we_miss_you",
    "paid_inactive" to "we_miss_you",
    "never_sold" to "first_sale",
    "no_expenses" to "track_expenses",
    "no_suppliers" to "suppliers",
    "no_restock" to "restock",
    "no_feedback" to "feedback",
    "new_7d" to "welcome",
    "no_return_rules" to "return_rules",
    "rules_no_returns" to "returns",
    "returns_no_exchange" to "exchanges",
    "returns_no_store_credit" to "store_credit",
    "no_cash_count" to "cash_count",
    "no_money_moves" to "money_moves",
    "no_categories" to "categories",
    "never_opened_accounts" to "reports",
    "never_opened_product_insights" to "insights",
    "customers_off" to "customers",
    "customers_no_regulars" to "regular_orders",
    "never_opened_stock_tracker" to "stock_tracker",
    "no_receipt_logo" to "receipt_logo",
    "works_alone" to "team",
    "never_opened_store_settings" to "store_settings",
)

/**
 * Fallback nudge destination per segment key; segments not listed here use
 * [DEFAULT_FALLBACK_DESTINATION].
 */
val SEGMENT_FALLBACK_DESTINATION: Map<String, NudgeDestination> = mapOf(
    "never_opened_accounts" to NudgeDestination.PROFILE,
    "never_opened_product_insights" to NudgeDestination.DASHBOARD,
    "no_receipt_logo" to NudgeDestination.PROFILE,
    "never_opened_store_settings" to NudgeDestination.PROFILE,
)

/** Fallback destination for segments not in [SEGMENT_FALLBACK_DESTINATION]. */
val DEFAULT_FALLBACK_DESTINATION: NudgeDestination = NudgeDestination.DASHBOARD

/**
 * Default template key for the current selection: a picked unused feature's template first,
 * else [defaultTemplateKeyFor] when stats are available.
 */
fun AdminStatsDomain?.templateKeyFor(
    filters: GrowthFilters,
    businessIds: Set<String>,
    nowMs: Long
): String? {
    // An unused feature picked in the filters wins over everything else, even when the stats
    // receiver is null. For example, unusedFeature EXPENSES gives "track_expenses" whatever the
    // segment or business selection. Because let is inline, `return it` leaves templateKeyFor
    // itself, not just the lambda. If the feature has no entry in FEATURE_DEFAULT_TEMPLATE, the
    // lookup yields null and the code falls through to the stats-based path below.
    filters.unusedFeature?.let { feature ->
        FEATURE_DEFAULT_TEMPLATE[feature]?.let { return it }
    }
    // Without stats there is no segment or business data to consult. So a null receiver yields
    // null whenever the feature path above found nothing.
    val stats = this ?: return null
    // Only the segment key is taken from the filters here. The business ids come in separately, so
    // the same filters can produce different keys for different selections.
    return stats.defaultTemplateKeyFor(businessIds, filters.segmentKey, nowMs)
}

/** Default template key per admin feature. */
val FEATURE_DEFAULT_TEMPLATE: Map<AdminFeature, String> = mapOf(
    AdminFeature.DASHBOARD to "welcome",
    AdminFeature.CATALOG to "first_sale",
    AdminFeature.CHECKOUT to "first_sale",
    AdminFeature.ORDERS to "orders",
    AdminFeature.INVENTORY to "add_products",
    AdminFeature.CATEGORIES to "categories",
    AdminFeature.SERVICES to "services",
    AdminFeature.VARIANTS to "variants",
    AdminFeature.EXPENSES to "track_expenses",
    AdminFeature.SUPPLIERS to "suppliers",
    AdminFeature.RESTOCK to "restock",
    AdminFeature.INVENTORY_TRACKER to "stock_tracker",
    AdminFeature.REPORTS to "reports",
    AdminFeature.INSIGHTS to "insights",
    AdminFeature.TEAM to "team",
    AdminFeature.NOTIFICATIONS to "notifications",
    AdminFeature.SETTINGS to "settings",
    AdminFeature.STORE_SETTINGS to "store_settings",
    AdminFeature.RECEIPTS to "receipt_logo",
    AdminFeature.RETURNS to "returns",
    AdminFeature.EXCHANGES to "exchanges",
    AdminFeature.RETURN_RULES to "return_rules",
    AdminFeature.STORE_CREDIT to "store_credit",
    AdminFeature.CASH_COUNT to "cash_count",
    AdminFeature.MONEY_MOVES to "money_moves",
    AdminFeature.CUSTOMERS to "customers",
)

/**
 * The picked segment's template; otherwise, for exactly one selected business, the template of
 * its suggested feature, or else of its first segment (in stats segment order) that has a default.
 */
internal fun AdminStatsDomain.defaultTemplateKeyFor(
    businessIds: Set<String>,
    segmentKey: String?,
    nowMs: Long
): String? {
    // A picked segment decides on its own. "inactive_7d" gives "we_miss_you", while a segment key
    // with no entry in SEGMENT_DEFAULT_TEMPLATE gives null. In that null case the business-based
    // lookups below are not tried, so one business selected together with an unmapped segment
    // still gets no template.
    if (segmentKey != null) return SEGMENT_DEFAULT_TEMPLATE[segmentKey]
    // singleOrNull is null for an empty set and for two or more ids, so the per-business lookups
    // only run for exactly one selected business. For example, {"a", "b"} with no segment yields
    // null. Mixed selections get no guessed default.
    val single = businessIds.singleOrNull() ?: return null
    // The id must appear in this stats snapshot's businesses list. A selected id that is missing
    // from it, for instance because the stats were loaded before that business appeared, yields
    // null instead of an error.
    val business = businesses.find { it.businessId == single } ?: return null
    // The business's suggested feature, computed for nowMs, takes priority over its segment
    // memberships. The return inside let exits the whole function with
    // FEATURE_DEFAULT_TEMPLATE[feature]. If that feature has no entry in the map, the function
    // returns null right away and never reaches the segment fallback below.
    business.insight(nowMs).suggestedFeature?.let { feature ->
        return FEATURE_DEFAULT_TEMPLATE[feature]
    }
    // Priority follows the order of the stats segments list, not the order of
    // business.segmentKeys, and segments without a default template are skipped. For example, if
    // the stats list trial_expired before inactive_7d and the business belongs to both,
    // trial_expired is chosen. A business that belongs only to unmapped segments gets null.
    // Reordering the stats segments therefore changes which template a single business receives.
    val seg = segments.map { it.key }
        .firstOrNull { business.segmentKeys.contains(it) && SEGMENT_DEFAULT_TEMPLATE.containsKey(it) }
    // The key found above always has an entry, because the filter checked containsKey, so the only
    // null here comes from no matching segment at all.
    return seg?.let(SEGMENT_DEFAULT_TEMPLATE::get)
}

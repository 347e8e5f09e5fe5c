package com.garmenix.project.domain.services

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.ProfitComparison
import com.garmenix.project.domain.usecases.DailySummaryDomain
import com.garmenix.project.domain.usecases.ProductDeductionDomain
import kotlinx.datetime.LocalDate

/**
 * Rotates fixed phrasings and swaps in concrete numbers from the day's [DailySummaryDomain],
 * producing the push title/body for both the morning motivational line and the evening recap/nudge.
 * Morning and evening use separate variation pools.
 *
 * Pure and deterministic: the chosen variation is derived from the day-of-year, so a given
 * day's text is stable while rotating day to day.
 */
object DailySummaryMessageComposer {

    /** Margin swing (in percentage points) required to earn a trend insight. */
    private const val MARGIN_SWING_THRESHOLD = 5.0

    // region --- Evening-summary variation pools ---

    private val ACTIVITY_TITLES = listOf(
        "Daily Summary",
        "Your Day in Numbers",
        "Nice Work Today",
        "Business Recap",
        "Today's Results",
    )

    private val NO_ACTIVITY_TITLES = listOf(
        "Your Day in Review",
        "Quiet Day?",
        "Check In on Your Business",
    )

    /** Closing insights used when nothing more specific stands out today. */
    private val GENERIC_ACTIVITY_INSIGHTS = listOf(
        "Tap to see the full profit breakdown in Accounts.",
        "Check Reports to see how today compares to your best days.",
        "See your margins and trends in Accounts.",
    )

    /** Trend insights, rotated on the day-of-year so they vary day to day. */
    private val MARGIN_UP_INSIGHTS = listOf(
        "Your margin improved from yesterday — check Accounts to see why.",
        "Profit margin is trending up — see what's working in Reports.",
    )

    private val MARGIN_DOWN_INSIGHTS = listOf(
        "Margin dipped from yesterday — worth a look at your costs in Accounts.",
        "Profit margin slipped a bit — check Reports to see what changed.",
    )

    private val NO_SALES_NUDGES = listOf(
        "No sales logged today — check Accounts to see what's going on.",
        "Quiet day on the books. Explore Product Insights while it's calm.",
        "Nothing recorded today — a good moment to review your Reports.",
    )

    private val APP_NOT_OPENED_NUDGES = listOf(
        "You haven't checked in today — see how your business is doing.",
        "Your business kept running — open the app to see what's new.",
        "A lot can happen in a day. Take a look at your Dashboard.",
    )

    // endregion

    // region --- Morning good-morning variation pool (kept separate from the evening pool) ---

    private val GOOD_MORNING_TITLES = listOf(
        "Good Morning",
        "Rise and Shine",
        "New Day, New Wins",
    )

    private val GOOD_MORNING_MESSAGES = listOf(
        "Good morning! Wishing you a great day of business ahead.",
        "New day, new opportunities — make it count.",
        "Here's to a productive day. You've got this.",
        "Good morning! Every sale today is a step forward.",
        "Start the day strong — check your Dashboard for a fresh look at things.",
    )

    // endregion

    /**
     * Composes the end-of-day summary from today's [summary]. When there was no activity,
     * [appOpenedToday] selects between the no-sales and app-not-opened nudge pools; [today] seeds
     * the day-of-year rotation so the text is deterministic per day but varies day to day.
     */
    fun composeEveningSummary(
        summary: DailySummaryDomain,
        appOpenedToday: Boolean,
        today: LocalDate,
    ): DailySummaryMessage {
        // dayOfYear runs 1..366 and each pool is indexed modulo its own size, so pools of
        // different sizes rotate independently. For example, day 45 picks title 0 of 5 and nudge 0
        // of 3, while day 46 picks title 1 and nudge 1.
        val variantIndex = today.dayOfYear
        return if (summary.hasActivity) {
            composeActivitySummary(summary, variantIndex)
        } else {
            composeNoActivityNudge(appOpenedToday, variantIndex)
        }
    }

    /** Composes the rotating morning motivational line for [today] (deterministic per day). */
    fun composeGoodMorning(today: LocalDate): DailySummaryMessage {
        // Day 7 gives title 7 % 3 = 1 ("Rise and Shine") and message 7 % 5 = 2.
        val variantIndex = today.dayOfYear
        return DailySummaryMessage(
            title = GOOD_MORNING_TITLES[variantIndex % GOOD_MORNING_TITLES.size],
            body = GOOD_MORNING_MESSAGES[variantIndex % GOOD_MORNING_MESSAGES.size],
        )
    }

    private fun composeActivitySummary(summary: DailySummaryDomain, variantIndex: Int): DailySummaryMessage {
        val sales = formatCurrency(summary.sales)
        val profit = formatCurrency(summary.profit)
        val orders = summary.orderCount

        // Built on every call because each phrasing embeds today's figures.
        val bases = listOf(
            "Today: $orders orders, $sales in sales, $profit profit.",
            "Solid day — $orders orders came through, $profit profit banked.",
            "$sales in sales across $orders orders today, leaving $profit profit.",
            "You closed out $orders orders today for $profit profit.",
            "Another day in the books: $orders orders, $sales sales, $profit profit.",
        )

        val insight = pickActivityInsight(summary, variantIndex)
        // Both bases and ACTIVITY_TITLES have five entries, so a given base is always paired with
        // the same title. Resizing either list breaks that pairing.
        val base = bases[variantIndex % bases.size]
        val message = if (insight != null) "$base $insight" else base

        return DailySummaryMessage(
            title = ACTIVITY_TITLES[variantIndex % ACTIVITY_TITLES.size],
            body = message,
        )
    }

    /**
     * Picks at most ONE insight line to append, choosing the most specific signal that applies and
     * falling back to a generic line. Priority: low stock → notable margin swing → top seller →
     * uncategorized products → generic.
     */
    private fun pickActivityInsight(summary: DailySummaryDomain, variantIndex: Int): String? {
        val comparison = summary.profitComparison
        return when {
            // Low stock outranks every other signal, so no margin or top-seller line appears on a
            // day with any low-stock item.
            summary.lowStockCount > 0 -> lowStockInsight(summary.lowStockCount, variantIndex)
            // The bounds are inclusive: a delta of +5.0 qualifies, +4.9 falls through to the next
            // check, and the same applies at -5.0 going down.
            comparison != null && comparison.marginDeltaPoints >= MARGIN_SWING_THRESHOLD ->
                MARGIN_UP_INSIGHTS[variantIndex % MARGIN_UP_INSIGHTS.size]
            comparison != null && comparison.marginDeltaPoints <= -MARGIN_SWING_THRESHOLD ->
                MARGIN_DOWN_INSIGHTS[variantIndex % MARGIN_DOWN_INSIGHTS.size]
            // This check keeps the list non-empty for topSellerInsight, which calls first().
            summary.topDeductedProducts.isNotEmpty() -> topSellerInsight(summary.topDeductedProducts)
            summary.uncategorizedProductCount > 0 ->
                uncategorizedInsight(summary.uncategorizedProductCount, variantIndex)
            else -> GENERIC_ACTIVITY_INSIGHTS[variantIndex % GENERIC_ACTIVITY_INSIGHTS.size]
        }
    }

    private fun composeNoActivityNudge(appOpenedToday: Boolean, variantIndex: Int): DailySummaryMessage {
        // true means the app was opened but no sales were recorded; false means it was not opened
        // at all. Both cases share NO_ACTIVITY_TITLES.
        val variants = if (appOpenedToday) NO_SALES_NUDGES else APP_NOT_OPENED_NUDGES
        return DailySummaryMessage(
            title = NO_ACTIVITY_TITLES[variantIndex % NO_ACTIVITY_TITLES.size],
            body = variants[variantIndex % variants.size],
        )
    }

    // region --- Insight builders (rotate phrasing by day-of-year) ---

    private fun lowStockInsight(count: Int, variantIndex: Int): String {
        // Only a count of exactly 1 takes the singular. Zero never gets here because the caller
        // requires a count above 0.
        val item = if (count == 1) "item is" else "items are"
        val variants = listOf(
            "Heads up — $count $item running low, worth a restock soon.",
            "$count $item low on stock — check Inventory before you sell out.",
            "Don't lose a sale: $count $item need restocking.",
        )
        return variants[variantIndex % variants.size]
    }

    private fun uncategorizedInsight(count: Int, variantIndex: Int): String {
        val variants = listOf(
            "$count products aren't categorised yet — tidy up your catalog for faster checkout.",
            "Tip: organising the $count uncategorised products makes them easier to find at checkout.",
        )
        return variants[variantIndex % variants.size]
    }

    private fun topSellerInsight(products: List<ProductDeductionDomain>): String {
        // Only the first two entries are named; any further ones are ignored.
        val top = products.first()
        val topLabel = "${top.productName} (x${formatQuantity(top.quantity)})"
        val second = products.getOrNull(1)
        return if (second != null) {
            "$topLabel and ${second.productName} (x${formatQuantity(second.quantity)}) moved the most today."
        } else {
            "$topLabel moved the most today."
        }
    }

    private fun formatQuantity(quantity: Double): String {
        // Whole numbers drop the ".0": 3.0 becomes "3" and 2.5 stays "2.5". Values beyond the Long
        // range fail the equality check and print via toString.
        return if (quantity == quantity.toLong().toDouble()) {
            quantity.toLong().toString()
        } else {
            quantity.toString()
        }
    }

    // endregion
}

package com.garmenix.project.ui.screens.composables.order.returns.utils

import com.garmenix.project.domain.models.ReturnOutcome

/**
 * The gentle "what to do next" nudge line, pure so the copy and step logic are
 * unit-testable.
 *
 * [hasReason] is whether the seller has said why the customer is back at all.
 */
internal fun returnFormNudge(
    outcome: ReturnOutcome,
    selectedCount: Int,
    hasReason: Boolean
): String = when {
    // Order matters: both empty-selection checks come first, so the reason prompt appears only
    // once an item is picked, and REPLACE gets its own first-step wording.
    selectedCount == 0 && outcome == ReturnOutcome.REPLACE ->
        "Start by tapping + on the item the customer wants replaced."
    selectedCount == 0 -> "Start by tapping + on the item the customer brought back."
    !hasReason -> "Now pick why they're returning it, or type your own reason."
    // Reached only with an item and a reason; outcomes other than REFUND and REPLACE fall through
    // to the catalog step.
    outcome == ReturnOutcome.REFUND ->
        "Last step: choose how the money goes back, then tap Record refund."
    outcome == ReturnOutcome.REPLACE ->
        "Last step: tap Record replacement, then hand over the new one."
    else ->
        "Last step: tap Next to pick the new item in the catalog. " +
            "Nothing is saved until the new order is paid."
}

/**
 * The outcome re-words what `+` acts on, so the section heading has to follow
 * the outcome, not a fixed caption.
 */
internal fun returnItemsHeading(outcome: ReturnOutcome): String =
    if (outcome == ReturnOutcome.REPLACE) "Tap + on the item being replaced"
    else "Tap + on the item the customer brought back"

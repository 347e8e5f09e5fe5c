/*
 * Builds the user-facing strings for return approvals: a short tag and a full sentence for why a
 * return is blocked, a label for each outcome, and time labels read against OraClock in the
 * device's time zone.
 */
package com.garmenix.project.ui.screens.approvals.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.utils.formatDayMonth
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * An item limit is held as a number and shown through toInt, so a limit of 3.0 reads "Over 3-item
 * limit".
 */
fun approvalBlockTag(block: ReturnApprovalBlock): String = when (block) {
    is ReturnApprovalBlock.PastWindow -> "Past ${block.windowDays}-day window"
    is ReturnApprovalBlock.OverLimit -> if (block.mode == ApprovalMode.AMOUNT) "Over ${block.limit.toKsh()} limit"
    else "Over ${block.limit.toInt()}-item limit"
}

/**
 * The singular "item" is used only when the whole-number limit is exactly 1; a limit of 0 reads "0
 * items".
 */
fun approvalBlockReason(block: ReturnApprovalBlock): String = when (block) {
    is ReturnApprovalBlock.PastWindow ->
        "The sale is older than the ${block.windowDays}-day return window."

    is ReturnApprovalBlock.OverLimit -> if (block.mode == ApprovalMode.AMOUNT)
        "It's over the cashier's ${block.limit.toKsh()} limit."
    else
        "It's over the cashier's limit of ${block.limit.toInt()} ${if (block.limit.toInt() == 1) "item" else "items"}."
}

fun approvalOutcomeLabel(outcome: ReturnOutcome): String = when (outcome) {
    ReturnOutcome.REFUND -> "Refund"
    ReturnOutcome.REPLACE -> "Replace with the same item"
    ReturnOutcome.EXCHANGE -> "Exchange for something else"
}

/**
 * Hours and minutes are zero-padded, so 9:05 shows as "09:05"; the day and month prefix is added
 * only when the local date differs from today's.
 */
fun approvalTimeLabel(at: Instant): String {
    val time = at.toLocalDateTime(TimeZone.currentSystemDefault())
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    val hhmm = "${time.hour.toString().padStart(2, '0')}:${time.minute.toString().padStart(2, '0')}"
    return if (time.date == today) hhmm else "${formatDayMonth(time.date)}, $hhmm"
}

/** "<day month> · N days ago" / "<day month> · today" / "<day month> · yesterday". */
fun soldAgoLabel(soldAt: Instant?): String? {
    if (soldAt == null) return null
    // inWholeDays truncates elapsed time, so 47 hours counts as 1 ("yesterday") even if the
    // calendar dates are two days apart.
    val days = (OraClock.now() - soldAt).inWholeDays
    val day = formatDayMonth(soldAt.toLocalDateTime(TimeZone.currentSystemDefault()).date)
    return when (days) {
        0L -> "$day · today"
        1L -> "$day · yesterday"
        else -> "$day · $days days ago"
    }
}

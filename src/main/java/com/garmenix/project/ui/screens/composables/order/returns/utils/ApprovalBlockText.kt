/*
 * Builds the text shown when a return is refused for lack of approval. approvalBlockMessage gives
 * a full sentence: the situation for the block's kind, then who may record it.
 * approvalBlockButtonLabel gives a short button label. Both pick the approver from ownerOnly
 * alone.
 */
package com.garmenix.project.ui.screens.composables.order.returns.utils

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnApprovalBlock

/**
 * Why the tap was refused, and who can allow it.
 */
fun approvalBlockMessage(block: ReturnApprovalBlock): String {
    val who = if (block.ownerOnly) "the owner" else "a manager or the owner"

    val situation = when (block) {
        is ReturnApprovalBlock.PastWindow ->
            "This sale is older than the ${block.windowDays}-day return window."

        is ReturnApprovalBlock.OverLimit -> when (block.mode) {
            // In AMOUNT mode the limit is shown as money; any other mode treats it as an item
            // count.
            ApprovalMode.AMOUNT ->
                "This return is over your ${block.limit.toKsh()} limit."
            else -> {
                // The limit is a Double, and toInt truncates it. For example, 2.0 becomes "limit
                // of 2 items".
                val count = block.limit.toInt()
                val unit = if (count == 1) "item" else "items"
                "This return is over your limit of $count $unit."
            }
        }
    }

    return "$situation Ask $who to record it on their account."
}

/** Same block, short enough to sit on a button. */
fun approvalBlockButtonLabel(block: ReturnApprovalBlock): String =
    if (block.ownerOnly) "Needs the owner" else "Needs a manager or the owner"

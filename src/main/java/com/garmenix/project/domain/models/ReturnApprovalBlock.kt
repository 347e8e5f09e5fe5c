package com.garmenix.project.domain.models

/**
 * Why a return needs someone else's approval. [ownerOnly] is true when only the owner, not a
 * manager, may approve it.
 */
sealed class ReturnApprovalBlock {
    abstract val ownerOnly: Boolean

    /** The sale is older than the return window of [windowDays] days. */
    data class PastWindow(val windowDays: Int, override val ownerOnly: Boolean) : ReturnApprovalBlock()

    /** The return exceeds the acting role's [limit], measured by [mode]. */
    data class OverLimit(
        val mode: ApprovalMode,
        val limit: Double,
        override val ownerOnly: Boolean,
    ) : ReturnApprovalBlock()
}

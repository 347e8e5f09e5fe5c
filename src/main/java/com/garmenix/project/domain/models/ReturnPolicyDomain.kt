package com.garmenix.project.domain.models

import kotlin.time.Instant

/**
 * A business's return / exchange policy.
 *
 * @param mode Whether exchange/return itself is restricted ([NONE] = no items
 *   allowed, [ALL] = everything, [SELECTED] = only [productIds]).
 * @param returnWindowDays Days from sale within which a return is accepted.
 * @param exchangeMode Which exchanges are accepted.
 * @param leftoverMode What happens to a leftover credit at a lower-priced swap.
 * @param creditHolder Who may hold a credit at this business.
 * @param creditNeedsConnection Whether credit needs a connection to be used.
 * @param approvalMode Who may override a policy refusal.
 * @param approvalLimits Role → maximum value that role can override up to.
 * @param managersCanApprove Whether manager-level overrides are allowed at all.
 */
data class ReturnPolicyDomain(
    val businessId: String = "",
    val mode: ReturnPolicyMode = ReturnPolicyMode.NONE,
    val productIds: Set<String> = emptySet(),
    val updatedBy: String? = null,
    val updatedAt: Instant? = null,
    val returnWindowDays: Int? = DEFAULT_RETURN_WINDOW_DAYS,
    val exchangeMode: ExchangeMode = ExchangeMode.ANY,
    val leftoverMode: LeftoverMode = LeftoverMode.CASHIER_CHOOSES,
    val creditHolder: CreditHolder = CreditHolder.PHONE_OR_CODE,
    val creditNeedsConnection: Boolean = true,
    val approvalMode: ApprovalMode = ApprovalMode.NONE,
    val approvalLimits: Map<String, Double> = emptyMap(),
    val managersCanApprove: Boolean = true
) {
    /**
     * The constructor default for returnWindowDays reads this value, so changing it changes every
     * policy built without an explicit window.
     */
    companion object {
        /**
         * Default number of days an item can be returned in.
         */
        const val DEFAULT_RETURN_WINDOW_DAYS: Int = 7
    }

    /** True if the policy allows the given product to be returned / exchanged. */
    fun allows(productId: String): Boolean = when (mode) {
        // NONE refuses every product even when productIds is non-empty, so a stored selection is
        // kept but ignored.
        ReturnPolicyMode.NONE -> false
        // ALL ignores productIds entirely.
        ReturnPolicyMode.ALL -> true
        // With SELECTED and an empty productIds set, every product is refused, the same as NONE.
        ReturnPolicyMode.SELECTED -> productIds.contains(productId)
    }
}

package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalLineChange
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnableLine
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

/**
 * Pure rules for return approval requests.
 *
 * Builds a request for what the cashier submitted, decides whether a request
 * and the completed return line up, and splits a decision into "what was
 * asked" and "what was allowed". No database, no clock of its own.
 */
object ReturnApprovalRequestRules {

    /** Slack allowed for rounding when comparing money amounts. */
    private const val MONEY_TOLERANCE = 0.01

    /** Build the request the cashier submits for review. */
    fun create(
        id: String,
        businessId: String,
        orderId: String,
        requestedBy: String,
        block: ReturnApprovalBlock,
        outcome: ReturnOutcome,
        refundAmount: Double,
        refundMethod: PaymentMethod,
        reason: String,
        note: String?,
        lines: List<ReturnApprovalLineDomain>,
        soldAt: Instant?,
        now: Instant,
    ): ReturnApprovalRequestDomain = ReturnApprovalRequestDomain(
        id = id,
        businessId = businessId,
        orderId = orderId,
        requestedBy = requestedBy,
        status = ReturnApprovalStatus.PENDING,
        outcome = outcome,
        refundAmount = OrderReturnCalculator.roundMoney(refundAmount),
        refundMethod = refundMethod,
        reason = reason.trim(),
        note = note?.trim()?.takeIf { it.isNotBlank() },
        lines = lines.filter { it.quantity > 0.0 },
        block = block,
        soldAt = soldAt,
        requestedAt = now,
    )

    /**
     * Lines for a request, straight from what the cashier selected.
     *
     * A service line has no stock to bring back, so its disposition is forced
     * to [ReturnDisposition.NO_STOCK] no matter what was chosen.
     */
    fun linesFor(
        lines: List<ReturnableLine>,
        quantities: Map<String, Double>,
        dispositions: Map<String, ReturnDisposition>,
    ): List<ReturnApprovalLineDomain> = lines.mapNotNull { line ->
        val quantity = quantities[line.item.id] ?: 0.0
        // Items missing from the quantities map, or at zero or below, are left out of the request.
        if (quantity <= 0.0) return@mapNotNull null
        ReturnApprovalLineDomain(
            orderItemId = line.item.id,
            productId = line.item.productItemId,
            variantId = line.item.variantId,
            name = line.item.name,
            quantity = quantity,
            value = OrderReturnCalculator.refundFor(line, quantity),
            disposition = if (line.isService) ReturnDisposition.NO_STOCK
            else dispositions[line.item.id] ?: ReturnDisposition.RESTOCK,
            isService = line.isService,
        )
    }

    /**
     * Whether [request] still covers what the cashier is about to complete.
     * A request for 2 must not approve 5.
     */
    fun covers(
        request: ReturnApprovalRequestDomain?,
        orderId: String,
        outcome: ReturnOutcome,
        quantities: Map<String, Double>,
        refundTotal: Double,
    ): Boolean {
        // A missing request never covers a return.
        if (request == null) return false
        if (request.status != ReturnApprovalStatus.APPROVED) return false
        if (request.orderId != orderId) return false
        if (request.outcome != outcome) return false
        val asked = selectedQuantities(quantities)
        val approved = request.linesToReturn.associate { it.orderItemId to it.quantity }
        // Map equality needs the same item ids with exactly equal quantities, so an extra item, a
        // missing item or 2.0 against 5.0 all fail; zero entries were dropped from the asked side
        // first.
        if (asked != approved) return false
        // The refund may be below the approved amount but not above it by more than the tolerance:
        // with 10.00 approved, 10.01 passes and 10.02 fails.
        return refundTotal <= request.refundAmount + MONEY_TOLERANCE
    }

    /**
     * Why [orderReturn] can't be completed against [request], or null when it
     * matches what was approved. Quantities and dispositions must match;
     * money may be lower than approved but never higher.
     */
    fun completionProblem(
        request: ReturnApprovalRequestDomain?,
        orderReturn: OrderReturnDomain,
    ): String? {
        // With no request there is nothing to compare against, so completion is refused before any
        // other check.
        if (request == null) return "This approval isn't on this device yet"
        if (request.status != ReturnApprovalStatus.APPROVED) {
            return when (request.status) {
                ReturnApprovalStatus.PENDING -> "This return hasn't been approved yet"
                ReturnApprovalStatus.REJECTED -> "This return was rejected"
                ReturnApprovalStatus.CANCELLED -> "This request was cancelled"
                ReturnApprovalStatus.COMPLETED -> "This approval was already used"
                // Unreachable after the check above; listed so the when stays exhaustive.
                ReturnApprovalStatus.APPROVED -> null
            }
        }
        if (request.orderId != orderReturn.orderId) {
            return "This return doesn't match what was approved"
        }
        if (request.outcome != orderReturn.outcome) {
            return "This return doesn't match what was approved"
        }
        val asked = request.linesToReturn.associate { it.orderItemId to it.quantity }
        // Returned lines are summed per order item, so two lines of 1 and 2 for one item count as
        // 3 against an approved 3.
        val returned = selectedQuantities(
            orderReturn.lines
                .groupBy { it.orderItemId }
                .mapValues { (_, lines) -> lines.sumOf { it.quantity } }
        )
        if (returned != asked) return "This return doesn't match what was approved"
        // Same rule as in covers: a lower refund is accepted, a higher one only within the
        // tolerance.
        if (orderReturn.refundAmount > request.refundAmount + MONEY_TOLERANCE) {
            return "This return doesn't match what was approved"
        }
        // Each returned line is compared with the first approved line for its item; a line with no
        // approved counterpart has nothing to match against.
        if (orderReturn.lines.any { line ->
                request.linesToReturn.firstOrNull { it.orderItemId == line.orderItemId }?.disposition != line.disposition
            }
        ) {
            return "This return doesn't match what was approved"
        }
        return null
    }

    /** Whether [deciderId] may approve or reject [request] under [policy]. */
    fun canDecide(
        request: ReturnApprovalRequestDomain,
        deciderId: String,
        role: DomainPredefinedRole?,
        policy: ReturnPolicyDomain,
    ): Boolean {
        if (request.status != ReturnApprovalStatus.PENDING) return false
        // A request can't be decided by a blank id or by whoever asked for it, even an owner.
        if (deciderId.isBlank() || deciderId == request.requestedBy) return false
        // Only owners and managers can decide; any other role, or no role, is refused.
        return when (role) {
            DomainPredefinedRole.OWNER -> true
            // A manager needs the policy switch and a return within manager limits; an owner has
            // no limit here.
            DomainPredefinedRole.MANAGER ->
                policy.managersCanApprove && managerCanCover(request, policy)
            else -> false
        }
    }

    /**
     * Turn a decision into "what was approved".
     *
     * The approved lines are the requested lines; only the disposition may be
     * decided, falling back to the requested one.
     *
     * Service lines can't be restocked, so they stay NO_STOCK.
     */
    fun approvedLines(
        request: ReturnApprovalRequestDomain,
        dispositions: Map<String, ReturnDisposition>,
    ): List<ReturnApprovalLineDomain> = request.lines.map { line ->
        val decided = dispositions[line.orderItemId] ?: line.disposition
        // A disposition decided for a service line is overridden here, as it was when the line was
        // requested.
        line.copy(
            disposition = if (line.isService) ReturnDisposition.NO_STOCK else decided,
        )
    }

    /** What changed between a request and what was approved. */
    fun changes(request: ReturnApprovalRequestDomain): List<ReturnApprovalLineChange> {
        // Nothing has been approved yet, so there is no difference to report.
        val approved = request.approvedLines ?: return emptyList()
        return request.lines.mapNotNull { line ->
            val decided = approved.find { it.orderItemId == line.orderItemId }
                ?: return@mapNotNull null
            // Only disposition changes are reported; requested lines with no approved counterpart
            // are skipped.
            if (decided.disposition == line.disposition) return@mapNotNull null
            ReturnApprovalLineChange(
                orderItemId = line.orderItemId,
                name = line.name,
                from = line.disposition,
                to = decided.disposition,
            )
        }
    }

    /**
     * The latest request for [orderId], if it is still pending or approved.
     */
    fun openRequestFor(
        requests: List<ReturnApprovalRequestDomain>,
        orderId: String,
    ): ReturnApprovalRequestDomain? = requests
        .filter { it.orderId == orderId }
        .maxByOrNull { it.requestedAt }
        ?.takeIf { it.status == ReturnApprovalStatus.PENDING || it.status == ReturnApprovalStatus.APPROVED }

    /** Whether a manager alone could approve what is being asked. */
    private fun managerCanCover(
        request: ReturnApprovalRequestDomain,
        policy: ReturnPolicyDomain,
    ): Boolean {
        // The value covers every requested line, service lines included.
        val value = request.lines.sumOf { it.value }
        val reason = ReturnApprovalRules.overLimit(
            policy = policy,
            role = DomainPredefinedRole.MANAGER,
            amount = value,
            itemCount = request.itemCount,
        )
        return reason == null
    }

    /** Only the entries with a positive quantity. */
    private fun selectedQuantities(quantities: Map<String, Double>): Map<String, Double> =
        quantities.filterValues { it > 0.0 }
}

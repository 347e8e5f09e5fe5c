package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import kotlin.time.Instant
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Pure policy for what counts as "past window" or "over limit" for a return, and
 * what an acting [DomainPredefinedRole] may self-approve. Owners are never blocked.
 *
 * [limitFor] uses the saved per-role limit when present, otherwise the default
 * from [defaultLimits]. The cashier can approve up to their limit, and anything
 * above needs the next role up (manager, then owner).
 */
object ReturnApprovalRules {

    /**
     * Keys are role names, matching the saved approvalLimits map. OWNER has no entry because
     * owners never reach a limit check, and NONE means no limits at all.
     */
    fun defaultLimits(mode: ApprovalMode): Map<String, Double> = when (mode) {
        ApprovalMode.NONE -> emptyMap()
        ApprovalMode.AMOUNT -> mapOf(
            DomainPredefinedRole.STAFF.name to 2000.0,
            DomainPredefinedRole.MANAGER.name to 20000.0,
        )
        ApprovalMode.ITEMS -> mapOf(
            DomainPredefinedRole.STAFF.name to 3.0,
            DomainPredefinedRole.MANAGER.name to 10.0,
        )
    }

    /** The limit for a role (saved value, else the default). */
    fun limitFor(policy: ReturnPolicyDomain, role: DomainPredefinedRole): Double =
        policy.approvalLimits[role.name] ?: defaultLimits(policy.approvalMode)[role.name] ?: 0.0

    fun pastWindow(
        policy: ReturnPolicyDomain,
        role: DomainPredefinedRole?,
        soldAt: Instant?,
        now: Instant,
    ): ReturnApprovalBlock.PastWindow? {
        val days = policy.returnWindowDays ?: return null
        val sold = soldAt ?: return null
        // Strictly greater, so a sale exactly returnWindowDays old is still inside the window. No
        // window or an unknown sale time never blocks.
        return if (now - sold > days.toDuration(DurationUnit.DAYS)) {
            // A missing role is checked as staff.
            when (role ?: DomainPredefinedRole.STAFF) {
                DomainPredefinedRole.OWNER -> null
                DomainPredefinedRole.MANAGER -> if (policy.managersCanApprove) null
                    else ReturnApprovalBlock.PastWindow(days, ownerOnly = true)
                else -> ReturnApprovalBlock.PastWindow(days, ownerOnly = !policy.managersCanApprove)
            }
        } else null
    }

    fun overLimit(
        policy: ReturnPolicyDomain,
        role: DomainPredefinedRole?,
        amount: Double,
        itemCount: Double,
    ): ReturnApprovalBlock.OverLimit? {
        val r = role ?: DomainPredefinedRole.STAFF
        if (policy.approvalMode == ApprovalMode.NONE || r == DomainPredefinedRole.OWNER) return null
        val isAmount = policy.approvalMode == ApprovalMode.AMOUNT
        val measure = if (isAmount) amount else itemCount
        // The role whose limit gates this actor: a cashier checks against staff,
        // a manager against their own (above it they need the owner).
        val gate = if (r == DomainPredefinedRole.MANAGER) DomainPredefinedRole.MANAGER
        else DomainPredefinedRole.STAFF
        val limit = limitFor(policy, gate)
        // In AMOUNT mode with the defaults, staff returning 2000 pass. At 2500 they are blocked,
        // but a manager can take it when managersCanApprove, since 2500 <= 20000.
        if (measure <= limit) return null
        // A manager over their own limit always needs the owner.
        val managerCanTake = r != DomainPredefinedRole.MANAGER &&
            policy.managersCanApprove &&
            measure <= limitFor(policy, DomainPredefinedRole.MANAGER)
        return ReturnApprovalBlock.OverLimit(
            mode = policy.approvalMode,
            limit = limit,
            ownerOnly = !managerCanTake,
        )
    }
}

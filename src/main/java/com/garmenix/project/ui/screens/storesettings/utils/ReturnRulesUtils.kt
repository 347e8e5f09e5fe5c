/*
 * Gathers the return-rule helpers for store settings. Approval limits come from
 * ReturnApprovalRules. Two functions compare and copy the same eight rule fields between policies,
 * and the rest map each option enum to its display text. The field list in rules() and the copy in
 * withRulesFrom must name the same fields. If one gains a field the other lacks, a policy could
 * match a draft's rules yet not take all of them when copied, or take them all yet still differ.
 */
package com.garmenix.project.ui.screens.storesettings.utils

import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.utils.ReturnApprovalRules

// Validation limits for the return rules.
const val MAX_RETURN_WINDOW_DAYS: Int = 365
const val MAX_APPROVAL_ITEMS: Int = 99

/** The roles that get an approval limit in the return rules. */
val approvalRoles = listOf(DomainPredefinedRole.STAFF, DomainPredefinedRole.MANAGER)

/**
 * Thin wrapper whose return type is inferred from ReturnApprovalRules.defaultLimits, so it changes
 * whenever that function's type does.
 */
fun defaultApprovalLimits(mode: ApprovalMode) =
    ReturnApprovalRules.defaultLimits(mode)

/**
 * Reads this policy's approval limit for one role through ReturnApprovalRules.limitFor.
 */
fun ReturnPolicyDomain.approvalLimitFor(role: DomainPredefinedRole): Double =
    ReturnApprovalRules.limitFor(this, role)

// The return rules of a policy, without its return mode and product list.
private fun ReturnPolicyDomain.rules(): List<Any?> = listOf(
    returnWindowDays,
    exchangeMode,
    leftoverMode,
    creditHolder,
    creditNeedsConnection,
    approvalMode,
    approvalLimits,
    managersCanApprove
)

/** True when every return rule one policy holds equals another's. */
fun ReturnPolicyDomain.hasSameRulesAs(other: ReturnPolicyDomain): Boolean =
    rules() == other.rules()

/**
 * [this] with every return rule taken from [draft]; all other fields, such as
 * the return mode and the product list, stay as they are.
 */
fun ReturnPolicyDomain.withRulesFrom(draft: ReturnPolicyDomain): ReturnPolicyDomain = copy(
    returnWindowDays = draft.returnWindowDays,
    exchangeMode = draft.exchangeMode,
    leftoverMode = draft.leftoverMode,
    creditHolder = draft.creditHolder,
    creditNeedsConnection = draft.creditNeedsConnection,
    approvalMode = draft.approvalMode,
    approvalLimits = draft.approvalLimits,
    managersCanApprove = draft.managersCanApprove
)

// Display text for the return rule options.
fun ExchangeMode.title(): String = when (this) {
    // Each when block in this file lists every enum constant with no else branch. Adding a
    // constant to any of these enums stops compilation until its text is written here.
    ExchangeMode.OFF -> "Off"
    ExchangeMode.SAME_OR_LOWER -> "Same or lower value only"
    ExchangeMode.ANY -> "Any value"
}

/**
 * The description is the longer line for the same choice that title names.
 */
fun ExchangeMode.description(): String = when (this) {
    ExchangeMode.OFF -> "Customers can get their money back or the same item, but can't swap for something else."
    ExchangeMode.SAME_OR_LOWER -> "The new items can't cost more than what is returned."
    ExchangeMode.ANY -> "The customer pays the difference when the new items cost more."
}

/**
 * Titles describe what happens to the money left over after an exchange.
 */
fun LeftoverMode.title(): String = when (this) {
    LeftoverMode.REFUND -> "Give it back in Cash or M-Pesa"
    LeftoverMode.STORE_CREDIT -> "Keep it as store credit"
    LeftoverMode.CASHIER_CHOOSES -> "Cashier chooses each time"
}

fun LeftoverMode.description(): String = when (this) {
    LeftoverMode.REFUND -> "The difference is handed back when the exchange is completed."
    LeftoverMode.STORE_CREDIT -> "The customer keeps it to spend on a later visit."
    LeftoverMode.CASHIER_CHOOSES -> "The cashier asks the customer which they prefer."
}

/**
 * Titles name what the store credit is stored under.
 */
fun CreditHolder.title(): String = when (this) {
    CreditHolder.PHONE -> "Customer phone number"
    CreditHolder.CODE -> "Code printed on the receipt"
    CreditHolder.PHONE_OR_CODE -> "Either one"
}

fun CreditHolder.description(): String = when (this) {
    CreditHolder.PHONE -> "Look the credit up by the customer's phone number."
    CreditHolder.CODE -> "The customer brings the receipt code back."
    CreditHolder.PHONE_OR_CODE -> "Use whichever the customer has."
}

/**
 * One short label per mode with no matching description, unlike the three option enums above.
 */
fun ApprovalMode.label(): String = when (this) {
    ApprovalMode.NONE -> "Never"
    ApprovalMode.AMOUNT -> "By amount"
    ApprovalMode.ITEMS -> "By items"
}

/**
 * Gives text for all four roles, including OWNER and KITCHEN, although approvalRoles above holds
 * only STAFF and MANAGER.
 */
fun DomainPredefinedRole.approvalLabel(): String = when (this) {
    DomainPredefinedRole.OWNER -> "Owner"
    DomainPredefinedRole.MANAGER -> "Manager"
    DomainPredefinedRole.STAFF -> "Staff"
    DomainPredefinedRole.KITCHEN -> "Kitchen"
}

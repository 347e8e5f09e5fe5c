package com.garmenix.project.ui.screens.orders.returns

private const val DAMAGED_REASON = "Damaged"

private const val DAMAGED_OR_EXPIRED_REASON = "Damaged or expired"

/**
 * Upper bound on the number of customer matches taken.
 */
private const val CUSTOMER_MATCH_LIMIT = 3

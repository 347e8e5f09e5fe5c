package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode

/**
 * Decides whether a business keeps the value of returned goods as store
 * credit instead of a refund: true only when the policy mode is not NONE,
 * exchange is not off, and leftover handling is not a refund.
 */
fun ReturnPolicyDomain.allowsKeepingCredit(): Boolean =
    mode != ReturnPolicyMode.NONE &&
        exchangeMode != ExchangeMode.OFF &&
        leftoverMode != LeftoverMode.REFUND

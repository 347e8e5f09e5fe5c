/*
 * Private string constants naming entitlement tiers and the trial period type.
 */
package com.garmenix.project.data.repositories

private const val PRO_ENTITLEMENT_ID = "pro"

private const val GROWTH_ENTITLEMENT_ID = "growth"

private const val STARTER_ENTITLEMENT_ID = "starter"

private const val PERIOD_TYPE_TRIAL = "TRIAL"

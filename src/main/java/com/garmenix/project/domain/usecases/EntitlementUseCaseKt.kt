@file:JvmName("EntitlementUseCaseKt")

package com.garmenix.project.domain.usecases

/** Maximum operators allowed for Starter (solo). */
const val STARTER_OPERATOR_LIMIT = 1
/** Maximum operators allowed for Growth (5 staff). */
const val GROWTH_OPERATOR_LIMIT = 5
/** Maximum sales that can be completed per day on the free tier. */
const val DAILY_SALES_CAP_FREE_TIER = 10

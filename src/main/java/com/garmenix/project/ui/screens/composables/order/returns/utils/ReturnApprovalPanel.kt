package com.garmenix.project.ui.screens.composables.order.returns.utils

/**
 * Which approval panel the returns sheet shows, if any.
 */
enum class ReturnApprovalPanel { NONE, QUEUED, WAITING, APPROVED, REJECTED }

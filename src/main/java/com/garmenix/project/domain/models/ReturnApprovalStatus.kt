package com.garmenix.project.domain.models

/** Lifecycle of a return approval request. */
enum class ReturnApprovalStatus { PENDING, APPROVED, REJECTED, CANCELLED, COMPLETED }

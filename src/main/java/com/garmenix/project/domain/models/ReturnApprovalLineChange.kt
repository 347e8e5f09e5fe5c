package com.garmenix.project.domain.models

/** A line whose disposition the approver changed [from] what was requested [to] what was approved. */
data class ReturnApprovalLineChange(
    val orderItemId: String,
    val name: String,
    val from: ReturnDisposition,
    val to: ReturnDisposition,
)

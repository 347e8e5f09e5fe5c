package com.garmenix.project.domain.models

/** The approver's answer to a return request; sent to the server by constant name. */
enum class ReturnApprovalDecision { APPROVE, REJECT }

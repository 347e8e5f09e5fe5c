package com.garmenix.project.domain.models.admin

/** A referral reward's state. */
enum class AdminRewardState { APPLIED, WAITING, FAILED }

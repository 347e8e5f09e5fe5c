package com.garmenix.project.domain.models

/** Trial a recruit gets when their code is accepted. */
const val REFERRED_TRIAL_DAYS = 21

/** Reward a recruiter earns when a referral converts to paid. */
const val REFERRAL_REWARD_DAYS = 14

/** Extra reward every [REFERRAL_MILESTONE_SIZE] successful conversions. */
const val REFERRAL_MILESTONE_SIZE = 5
/**
 * Days per milestone, so five conversions give 70 reward days plus 30.
 */
const val REFERRAL_MILESTONE_BONUS_DAYS = 30

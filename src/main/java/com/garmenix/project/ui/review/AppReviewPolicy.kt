package com.garmenix.project.ui.review

/**
 * Eligibility policy for the in-app review prompt.
 */
interface AppReviewPolicy {
    /**
     * Evaluates eligibility AND, if eligible, records the prompt.
     *
     * Returns `true` when the caller may request the platform review sheet:
     *   - first-use time is recorded (the first call only records it and returns `false`)
     *   - ≥ 7 days since first use
     *   - ≥ 30 days since the last prompt
     *   - ≥ 20 completed sales for [businessId]
     *
     * The prompt is recorded before `true` is returned. Returning
     * `false` records no prompt.
     */
    suspend fun claimPrompt(businessId: String): Boolean
}

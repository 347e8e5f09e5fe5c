package com.garmenix.project.ui.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

private val PROMPT_DELAY: Duration = 4.toDuration(DurationUnit.SECONDS)

/**
 * After a short delay, asks the policy to claim the review prompt for
 * [businessId] and requests a system review if the claim succeeds.
 */
@Composable
fun AppReviewPromptEffect(businessId: String?) {
    val policy: AppReviewPolicy = koinInject()
    val requester = rememberAppReviewRequester()

    // A new businessId or leaving composition cancels the pending delay, so nothing is claimed.
    LaunchedEffect(businessId) {
        if (businessId.isNullOrBlank()) return@LaunchedEffect
        delay(PROMPT_DELAY)
        // Claimed only after the delay, so brief visits never spend it.
        if (policy.claimPrompt(businessId)) {
            requester.request()
        }
    }
}

/*
 * Supplies the desktop review requester: one object, remembered across recompositions, whose
 * request returns at once without showing any prompt.
 */
package com.garmenix.project.ui.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Desktop (JVM): no-op.
 */
@Composable
fun rememberAppReviewRequester(): AppReviewRequester = remember {
    object : AppReviewRequester {
        override suspend fun request() = Unit
    }
}

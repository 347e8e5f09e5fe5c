/*
 * Shows a fixed bold headline above a per-step subtitle that cross-fades when the step changes.
 * The caller passes a 1-based step and the title list, and the subtitle is picked from that list
 * on each recomposition.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AnimatedHeader(
    step: Int,
    stepTitles: List<String>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Create Account",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The index is step - 1, so step 1 shows stepTitles[0], while step 0 or a step past the
        // list size throws. The fade runs only when the looked-up string differs, so neighbouring
        // steps with equal titles switch without animation.
        AnimatedContent(
            targetState = stepTitles[step - 1],
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "title_transition",
        ) { title ->
            Text(text = title)
        }
    }
}

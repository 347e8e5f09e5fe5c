/*
 * Draws the feedback form as a modal bottom sheet driven entirely by FeedbackScreenModel. The
 * sheet collects the model's state flow, renders it, and turns every tap or keystroke into a
 * FeedbackAction passed to onAction. No local state is kept, so the stars, text field, error line
 * and button change only after the model updates its state. Submission runs one way: the button
 * sends Submit, the model sets isSubmitting and then hasSubmitted, and an effect keyed on
 * hasSubmitted waits before calling onDismiss. The Screen class draws nothing; the sheet is a
 * standalone composable.
 */
package com.garmenix.project.ui.screens.feedback

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.domain.utils.userFacingMessage
import kotlinx.coroutines.delay

class FeedbackScreen : Screen {
    @Composable
    override fun Content() {
        // Renders nothing
    }
}

/**
 * Bottom sheet that asks the user for a star rating and an optional message.
 */
@Composable
fun FeedbackBottomSheet(
    screenModel: FeedbackScreenModel,
    onDismiss: () -> Unit
) {
    // Collecting here recomposes the sheet on each state emission, and this state is the only
    // source for every control below.
    val state by screenModel.state.collectAsState()
    // Skipping the partial state makes the sheet open fully expanded and go straight to hidden
    // when dragged down, never stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Close the sheet shortly after a successful submission
    LaunchedEffect(state.hasSubmitted) {
        // The effect restarts whenever hasSubmitted changes, so it also runs on first composition
        // with false and does nothing; if the sheet leaves composition during the 1500 ms wait,
        // the coroutine is cancelled and onDismiss is not called from here.
        if (state.hasSubmitted) {
            delay(1500)
            onDismiss()
        }
    }

    // A swipe down or a tap outside calls the same onDismiss as the post-submit timer, so both
    // exits reach the caller through one callback.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "How is Ora working for you?",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Your feedback helps us make the app better.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Animated star rating
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Star n counts as selected when n is at most the current rating; with rating 3,
                // stars 1 to 3 are filled and stars 4 and 5 outlined, and rating 0 leaves all five
                // outlined.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    (1..5).forEach { rating ->
                        val isSelected = rating <= state.rating
                        
                        // Color and scale are animated per star inside the loop, each with its own
                        // animation state, so going from 2 to 4 animates stars 3 and 4 at the same
                        // time.
                        val starColor by animateColorAsState(
                            targetValue = if (isSelected) Color(0xFFFFC107) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
                            animationSpec = spring(),
                            label = "ratingColor"
                        )
                        
                        // Selected stars grow to 42 × 1.12 = 47.04 dp, which widens the row
                        // slightly; the spring lets the size settle rather than jump.
                        val scale by animateFloatAsState(
                            targetValue = if (isSelected) 1.12f else 1.0f,
                            animationSpec = spring(),
                            label = "ratingScale"
                        )

                        // The whole icon is the tap target and sends that star's number, so this
                        // row only ever sends 1 to 5; the description is singular only for 1.
                        Icon(
                            imageVector = if (isSelected) Icons.Filled.Star else Icons.Outlined.StarBorder,
                            contentDescription = "$rating star${if (rating == 1) "" else "s"}",
                            modifier = Modifier
                                .size(42.dp * scale)
                                .clickable { screenModel.onAction(FeedbackAction.SetRating(rating)) },
                            tint = starColor
                        )
                    }
                }

                // Values 0 through 4 each have their own line, and any other value, 5 included,
                // falls to the else text.
                val statusText = when (state.rating) {
                    0 -> "Tap a star to rate your experience"
                    1 -> "We’re sorry it hasn’t been great"
                    2 -> "There’s room for improvement"
                    3 -> "Thanks for the feedback"
                    4 -> "Great to hear"
                    else -> "We’re glad you love Ora"
                }
                Text(
                    text = statusText,
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The field shows state.message and reports each edit to the model, so typed text
            // appears only once the model stores it.
            OutlinedTextField(
                value = state.message,
                onValueChange = { screenModel.onAction(FeedbackAction.UpdateMessage(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Comments (optional)") },
                placeholder = { Text("Tell us what's working and what could be better") },
                supportingText = {
                    val error = state.error
                    if (state.hasSubmitAttempt && state.rating == 0) {
                        // A missing rating after a submit attempt wins over any repository error,
                        // and only this case sets isError; a repository error shows as plain
                        // supporting text.
                        Text("Please select a rating")
                    } else if (error != null) {
                        // state.error already holds the model's friendlyErrorMessage output and is
                        // passed through userFacingMessage again before display.
                        Text(userFacingMessage(error))
                    }
                },
                isError = state.hasSubmitAttempt && state.rating == 0,
                minLines = 4
            )

            // After success, the button is replaced by a confirmation line, which stays until the
            // delayed dismiss fires.
            if (state.hasSubmitted) {
                Text("Thanks — we'll take a look", color = MaterialTheme.colorScheme.primary)
            } else {
                // Disabled while isSubmitting, so repeated taps during a request send no further
                // Submit actions from here.
                Button(
                    onClick = { screenModel.onAction(FeedbackAction.Submit) },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    enabled = !state.isSubmitting,
                    shape = RoundedCornerShape(50)
                ) {
                    // The spinner sits beside the label rather than replacing it, so the text
                    // stays visible while loading.
                    if (state.isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp), 
                            color = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                    Text("Send feedback")
                }
            }
        }
    }
}

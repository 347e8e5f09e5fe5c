/*
 * Wraps a modifier so that pointer presses, scrolls and key-downs all go through one remembered
 * throttle, which passes at most one report per interval to the caller's callback. Pointer events
 * are read in the Initial pass and key events in the preview phase, so this element sees them
 * before its descendants do.
 */
package com.garmenix.project.ui.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput

internal const val USER_ACTIVITY_RECORD_INTERVAL_MS = 30_000L

/**
 * Reports pointer presses, scrolls and key-down events to [onActivity], at most once per
 * [USER_ACTIVITY_RECORD_INTERVAL_MS]. Events are observed without being consumed.
 */
@Composable
fun Modifier.reportUserActivity(onActivity: () -> Unit): Modifier {
    val throttle = remember { UserActivityThrottle() }
    // Holding the callback in updated state lets the remembered lambdas call the newest onActivity
    // without rebuilding the pointer handler.
    val currentOnActivity = rememberUpdatedState(onActivity)
    val reportInteraction = remember(throttle, currentOnActivity) {
        {
            if (throttle.shouldRecord()) {
                currentOnActivity.value()
            }
            Unit
        }
    }
    val pointerActivity = remember(reportInteraction) {
        PointerInputEventHandler {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    if (event.type == PointerEventType.Press || event.type == PointerEventType.Scroll) {
                        reportInteraction()
                    }
                }
            }
        }
    }
    val keyboardActivity = remember(reportInteraction) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown) {
                reportInteraction()
            }
            // Returning false leaves the key event unconsumed, so it still reaches the focused
            // element.
            false
        }
    }

    // Keying pointerInput on pointerActivity restarts the event loop only when that handler
    // instance changes.
    return pointerInput(Unit, pointerActivity).onPreviewKeyEvent(keyboardActivity)
}

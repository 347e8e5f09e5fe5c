/*
 * Shows a dismissible warning card when the device clock is wrong, stating how far it is off and
 * whether it is ahead or behind. The offset in the status goes through offsetText to become the
 * heading. Two pieces of local state control the card: whether it has been dismissed, which resets
 * when the status changes, and whether the fix steps are expanded. The button that opens settings
 * appears only when rememberOpenDateTimeSettings returns a non-null action.
 */
package com.garmenix.project.ui.screens.clock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.time.ClockStatus
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlin.math.roundToLong
import kotlin.time.Duration

@Composable
fun ClockWarningBanner(
    status: ClockStatus.Wrong,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    val openSettings = rememberOpenDateTimeSettings()
    // Keyed on status, so a status that is not equal to the previous one creates fresh state and
    // brings a dismissed banner back.
    var dismissed by remember(status) { mutableStateOf(false) }
    // Not keyed, so the expanded or collapsed choice survives status changes.
    var showSteps by remember { mutableStateOf(false) }

    // The early return comes after every remember call, so each state keeps its slot while nothing
    // is drawn.
    if (dismissed) return

    // safeDrawingPadding is applied first to keep the card clear of system bars before the 12dp
    // margin. widthIn then caps the width, so fillMaxWidth fills the available space only up to
    // 560dp.
    Surface(
        modifier = modifier
            .safeDrawingPadding()
            .padding(12.dp)
            .widthIn(max = 560.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        shadowElevation = 6.dp,
    ) {
        Column(modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // No content description because the heading text beside it carries the message.
                Icon(
                    imageVector = Icons.Outlined.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colors.negative,
                )
                // Weight 1 gives this column all the leftover width, which keeps the close button
                // pinned at the row's end.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 4.dp),
                ) {
                    // For example, an offset of +3h reads "This device's clock is 3 h behind".
                    Text(
                        text = "This device's clock is ${offsetText(status.offset)}",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.text,
                    )
                    Text(
                        text = "Sales and expenses are still recorded at the correct time. Fix the clock so reminders and reports arrive on time.",
                        fontSize = 13.sp,
                        color = colors.muted,
                    )
                }
                IconButton(onClick = { dismissed = true }) {
                    Icon(Icons.Outlined.Close, contentDescription = "Dismiss", tint = colors.muted)
                }
            }

            if (showSteps) {
                // The 34dp start padding is the 22dp icon plus the 12dp row spacing, which lines
                // the steps up with the heading text.
                Column(
                    modifier = Modifier.padding(start = 34.dp, end = 12.dp, top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Steps are numbered from 1 for display.
                    clockFixSteps().forEachIndexed { index, step ->
                        Text(
                            text = "${index + 1}. $step",
                            fontSize = 13.sp,
                            color = colors.text,
                        )
                    }
                }
            }

            Row(modifier = Modifier.padding(start = 22.dp)) {
                TextButton(onClick = { showSteps = !showSteps }) {
                    Text(
                        text = if (showSteps) "Hide steps" else "How to fix",
                        color = colors.accent,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // When no settings action is available, only the toggle button is shown.
                if (openSettings != null) {
                    TextButton(onClick = openSettings) {
                        Text(
                            text = "Open date & time settings",
                            color = colors.accent,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

// A positive offset means the device clock is behind.
private fun offsetText(offset: Duration): String {
    // The sign is dropped here and handled at the return. inWholeMinutes truncates, so a 59-second
    // offset becomes 0 min.
    val minutes = offset.absoluteValue.inWholeMinutes
    val amount = when {
        // 1440 minutes is one day. roundToLong rounds ties upward, so 2159 min (about 1.4993 d)
        // gives "1 d" and 2160 min (1.5 d) gives "2 d".
        minutes >= 1440 -> "${(minutes / 1440.0).roundToLong()} d"
        // For example, 90 min gives 1.5, which rounds to "2 h", while 89 min gives about 1.48,
        // which rounds to "1 h".
        minutes >= 60 -> "${(minutes / 60.0).roundToLong()} h"
        else -> "$minutes min"
    }
    // isPositive is false for zero, so a zero offset reads "0 min ahead"; any negative offset
    // reads as ahead.
    return if (offset.isPositive()) "$amount behind" else "$amount ahead"
}

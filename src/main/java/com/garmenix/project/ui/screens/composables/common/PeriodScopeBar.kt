/*
 * Renders a bar that shows the current period and lets the user step it, pick a preset or choose a
 * custom range, and sends every proposed change through one local select function. That function
 * compares the candidate's start date from PeriodResolver.range against a cutoff built from today
 * and historyWindowDays. It then either passes the candidate to onSelectionChange or reports its
 * earliest date to onLockedPeriod. Two remembered flags drive the flow: tapping the label sets
 * showSheet, the custom-range item swaps it for showRange, and the range dialog feeds its result
 * back into select. The selection itself is never stored here.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.screens.composables.order.historyCutoff
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.formatPeriodRange
import com.garmenix.project.ui.utils.label

import kotlinx.datetime.LocalDate

/**
 * The shared date-scope control: the period label and its date range (tapping opens a
 * preset dropdown) between arrows that shift the period, with an optional [trailing] slot.
 *
 * Owns all the scoped-time picker behavior so screens don't duplicate it:
 *  - presets are checked against the plan's [historyWindowDays] cutoff, and picking a
 *    locked period calls [onLockedPeriod] with its earliest date instead of switching;
 *  - a custom range whose start predates the window is likewise blocked;
 *  - the next arrow is disabled when the period can't be shifted forward.
 *
 * The [PeriodSelection] is the screen's own state, passed in and out via
 * [onSelectionChange].
 */
@Composable
fun PeriodScopeBar(
    selection: PeriodSelection,
    onSelectionChange: (PeriodSelection) -> Unit,
    historyWindowDays: Int?,
    onLockedPeriod: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
    today: LocalDate = remember { PeriodResolver.today() },
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // Theme colors are read once and reused below for the card, border, text and caption tints.
    val semantic = oraSemanticColors()
    // Recomputed on every recomposition, so a new today or historyWindowDays value immediately
    // changes which periods are locked.
    val cutoff = historyCutoff(today, historyWindowDays)

    // These UI flags survive recomposition through remember but reset if the bar leaves
    // composition. The custom-range item clears showSheet before setting showRange, so the
    // dropdown and the dialog are not shown together.
    var showSheet by remember { mutableStateOf(false) }
    var showRange by remember { mutableStateOf(false) }

    // Takes the first element of the resolved range, so the lock decision depends only on where a
    // period starts; its end date plays no part in the check.
    fun earliest(candidate: PeriodSelection): LocalDate =
        PeriodResolver.range(candidate, today).first

    // A period is unreachable when its earliest date predates the plan's history window.
    // No window (cutoff == null) means everything is reachable.
    fun isLocked(candidate: PeriodSelection): Boolean =
        cutoff != null && earliest(candidate) < cutoff

    // The single gate for every user-driven period change (preset tap, custom range, and
    // prev/next arrows). Anything whose earliest date the plan can't see is locked out.
    fun select(candidate: PeriodSelection) {
        // Closes the dropdown on every path, including a locked pick, so the menu never stays open
        // after a tap; for arrow taps it is already false.
        showSheet = false
        // The comparison is strict. A candidate starting exactly on the cutoff day is accepted,
        // while one starting a day earlier goes to onLockedPeriod and leaves the selection
        // unchanged. earliest is evaluated again for the callback argument.
        if (cutoff != null && earliest(candidate) < cutoff) {
            onLockedPeriod(earliest(candidate))
        } else {
            onSelectionChange(candidate)
        }
    }

    // Computed from the current selection, not a candidate, so it only sets the enabled state of
    // the next arrow. The previous arrow has no such flag and relies on select to stop shifts past
    // the cutoff.
    val canForward = PeriodResolver.canShiftForward(selection, today)
    // Destructures the resolved start and end that the subtitle text displays.
    val (start, end) = PeriodResolver.range(selection, today)

Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier
                .weight(1f)
                .height(48.dp),
            shape = RoundedCornerShape(14.dp),
            color = semantic.card,
            border = BorderStroke(1.dp, semantic.cardBorder),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shifts by -1 period; the result goes through select, so stepping back past the
                // history window triggers onLockedPeriod instead of moving.
                IconButton(
                    onClick = { select(PeriodResolver.shift(selection, -1)) },
                    modifier = Modifier.size(width = 44.dp, height = 48.dp),
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        "Previous period",
                        tint = semantic.text,
                    )
                }

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The whole label area is the tap target that opens the dropdown; the
                    // surrounding Box also holds the menu composable.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable(onClickLabel = "Choose period", role = Role.Button) {
                                showSheet = true
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            // Limited to a single line so a long preset label can't outgrow the
                            // fixed 48 dp card height.
                            Text(selection.label(today), color = semantic.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, maxLines = 1)
                            Icon(Icons.Filled.KeyboardArrowDown, null, modifier = Modifier.size(14.dp), tint = semantic.caption)
                        }
                        Text(
                            formatPeriodRange(start, end, today),
                            color = semantic.muted,
                            fontSize = 11.sp,
                            lineHeight = 14.sp,
                            maxLines = 1,
                        )
                    }

                    // Expanded state is showSheet; dismissing only hides the menu without changing
                    // the selection.
                    MoneyDropdownMenu(
                        expanded = showSheet,
                        onDismiss = { showSheet = false },
                    ) {
                        // Every preset entry is offered, and isLocked is passed so each item is
                        // judged against the same cutoff that select enforces.
                        PeriodPresetItems(
                            presets = PeriodPreset.entries,
                            selection = selection,
                            today = today,
                            isLocked = ::isLocked,
                            onPresetSelected = { preset -> select(preset.selection) },
                        )
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                        // Selects nothing itself; it replaces the dropdown with the range dialog,
                        // which reports its result later.
                        PeriodCustomRangeItem(selection, today) {
                            showSheet = false
                            showRange = true
                        }
                    }
                }

                // When canForward is false the button is disabled and ignores taps, so select
                // never receives a forward shift.
                IconButton(
                    onClick = { select(PeriodResolver.shift(selection, 1)) },
                    modifier = Modifier.size(width = 44.dp, height = 48.dp),
                    enabled = canForward,
                ) {
                    // The tint is set explicitly, so the 30% alpha copy is what visibly marks the
                    // disabled state.
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        "Next period",
                        tint = if (canForward) semantic.text else semantic.text.copy(alpha = 0.30f),
                    )
                }
            }
        }
        // Caller-supplied content goes after the weighted card in the outer row with 8 dp spacing,
        // so the card shrinks to make room.
        trailing()
    }

    // The dialog sits outside the Row and is only composed while showRange is true.
    if (showRange) {
        // The cutoff is also handed to the dialog, but whatever it confirms still passes through
        // select, which re-checks the start date after the dialog closes.
        PeriodRangePickerDialog(
            initialSelection = selection,
            today = today,
            cutoff = cutoff,
            onConfirm = { range -> showRange = false; select(range) },
            onDismiss = { showRange = false },
        )
    }
}

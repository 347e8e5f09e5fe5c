/*
 * Shows a modal bottom sheet for choosing a month: a year header with arrows and a dropdown, and a
 * four-by-three grid of month cells for the displayed year. The top composable keeps the displayed
 * year and the dropdown's visibility as local state and gets today from OraClock in the system
 * time zone. It works out each cell's flags (future, locked, selected, current month) and hands
 * them to MonthButtonComponent, which only draws them and forwards clicks. Picking an open month
 * calls onDateSelected and then onDismiss, while a locked month calls onLockedDateClick and leaves
 * the sheet open. The year dropdown is placed using layout coordinates captured by
 * onGloballyPositioned, so it can only show its list once the sheet and the year label have been
 * laid out.
 */
package com.garmenix.project.ui.screens.composables.order.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.order.historyCutoff
import com.garmenix.project.ui.screens.composables.order.isHistoryLocked
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Dates sent to the callbacks are the first day of a month. A null selectedDate falls back to
 * today, both for the highlighted cell and for the first year shown. historyWindowDays goes only
 * to historyCutoff, whose result sets the locked months and the start of the year list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MonthYearPickerBottomSheet(
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
    historyWindowDays: Int? = null,
    onLockedDateClick: (LocalDate) -> Unit = {},
) {
    // Skipping the partially expanded state makes the sheet open at full height in one step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Recomputed on each recomposition; it bounds the next-year arrow, the future-month check and
    // the last entry of the year list.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    val currentSelected = selectedDate ?: today

    // remember has no key, so the displayed year is seeded once from the first currentSelected; a
    // later change to selectedDate moves the highlighted cell but not the year being shown.
    var displayedYear by remember { mutableStateOf(currentSelected.year) }
    var showYearMenu by remember { mutableStateOf(false) }
    // Captured to compute the year dropdown offset in sheet-local coordinates
    // (see the offset block below).
    var sheetCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Rewritten on every layout pass of the year label row; it stays null until that row has been
    // laid out once.
    var yearAnchorCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }

    // Resolve the effective cutoff so the year picker only offers years with at
    // least one selectable month; without a cutoff, five years back are offered.
    val historyCutoffDate = historyCutoff(today, historyWindowDays)
    // Example: with no cutoff and today in year Y, the range runs from Y-5 to Y, six years; a
    // cutoff that falls in the current year leaves only Y.
    val earliestSelectableYear = historyCutoffDate?.year ?: (today.year - 5)
    // Newest first, so the current year heads the dropdown.
    val selectableYears = (earliestSelectableYear..today.year).sortedDescending()

    // Day 1 of each month, so later comparisons against today come down to year and month; the
    // list is rebuilt whenever displayedYear changes.
    val months = (1..12).map { month -> LocalDate(displayedYear, month, 1) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // The column is nested inside a Box so the year dropdown can be
        // overlaid below the year anchor, positioned in this Box's coordinates.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { sheetCoordinates = it },
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Select Month",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                )

                // Header with Year Navigation — centered as a group.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Steps back one year with no lower bound and reports day 1 of the selected
                    // month in the new year right away; the sheet stays open.
                    IconButton(
                        onClick = {
                            displayedYear -= 1
                            onDateSelected(LocalDate(displayedYear, currentSelected.month, 1))
                        },
                        modifier = Modifier.size(40.dp),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = "Previous year",
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }

                    // onGloballyPositioned comes first in the chain, so the captured size includes
                    // the 6dp vertical padding, and the dropdown lands below the padded label.
                    Row(
                        modifier = Modifier
                            .onGloballyPositioned { yearAnchorCoordinates = it }
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { showYearMenu = true }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = displayedYear.toString(),
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                        )
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = "Choose year",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    // The guard repeats the enabled check, so the year can never move past the
                    // current one.
                    IconButton(
                        onClick = {
                            if (displayedYear + 1 <= today.year) {
                                displayedYear += 1
                                val date = LocalDate(displayedYear, currentSelected.month, 1)
                                // Example: today in March of year Y and June selected; stepping
                                // into Y gives June 1 of Y, which is after today, so the year
                                // advances but nothing is reported.
                                if (date <= today) onDateSelected(date)
                            }
                        },
                        modifier = Modifier.size(40.dp),
                        enabled = displayedYear < today.year,
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "Next year",
                            modifier = Modifier.size(24.dp),
                            tint = if (displayedYear < today.year) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                            },
                        )
                    }
                }

                // Month Grid
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Twelve months split into four rows of three.
                    months.chunked(3).forEach { monthRow ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Month is an enum compared by order, so with today in April of year
                            // Y, May through December of Y count as future.
                            monthRow.forEach { monthDate ->
                                val isFutureMonth = monthDate.year > today.year ||
                                    (monthDate.year == today.year && monthDate.month > today.month)
                                // Months beyond the history window are not selectable and
                                // get a lock badge. They are NOT `isDisabled`, so
                                // `enabled = !isDisabled` keeps the click routing open to
                                // fire the lock hint. Future months are `isDisabled`.
                                val isLocked = monthDate.isHistoryLocked(historyCutoffDate)
                                // Matches on year and month only; with no selectedDate this
                                // highlights today's month.
                                val isSelected = monthDate.month == currentSelected.month &&
                                    monthDate.year == currentSelected.year
                                val isCurrentMonth = monthDate.month == today.month &&
                                    monthDate.year == today.year

                                // Future months get a disabled click, while locked months stay
                                // clickable so the branch below can route them.
                                MonthButtonComponent(
                                    date = monthDate,
                                    isSelected = isSelected,
                                    isCurrentMonth = isCurrentMonth,
                                    isDisabled = isFutureMonth,
                                    isLocked = isLocked,
                                    onClick = {
                                        if (isLocked) {
                                            // A locked month only raises the hint; the sheet stays
                                            // open and nothing is selected.
                                            onLockedDateClick(monthDate)
                                        } else {
                                            // The selection is reported before the sheet is
                                            // closed.
                                            onDateSelected(monthDate)
                                            onDismiss()
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            // Pads a short row with empty weighted cells so each cell keeps a
                            // third of the width.
                            repeat(3 - monthRow.size) {
                                Box(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }

            // Year dropdown overlay — tapping outside (the scrim) dismisses it.
            if (showYearMenu) {
                // Declared after the column, so it draws over it and takes every tap outside the
                // list; indication is null so the scrim shows no ripple.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { showYearMenu = false },
                        ),
                )

                val anchor = yearAnchorCoordinates
                val container = sheetCoordinates
                // Until both layouts are known, only the scrim is shown and the list is left out.
                if (anchor != null && container != null) {
                    // Position the dropdown beneath the year anchor, aligned
                    // with its leading edge.
                    val density = LocalDensity.current
                    // Converts the anchor's bottom-left corner into the outer Box's coordinates.
                    // Example: if that corner lands at (300px, 420px) at density 2.5, the offset
                    // is (120dp, 168dp) and the list starts at 172dp after the 4dp gap.
                    val anchorPosition = container.localPositionOf(
                        anchor,
                        Offset(0f, anchor.size.height.toFloat()),
                    )
                    // offset takes dp, so the pixel position is converted with the current
                    // density.
                    val offsetX = with(density) { anchorPosition.x.toDp() }
                    val offsetY = with(density) { anchorPosition.y.toDp() }

                    // Fixed width, and height capped at 240dp; longer year lists scroll inside it.
                    Column(
                        modifier = Modifier
                            .offset(x = offsetX, y = offsetY + 4.dp)
                            .width(120.dp)
                            .heightIn(max = 240.dp)
                            .shadow(elevation = 8.dp, shape = RoundedCornerShape(12.dp))
                            .background(
                                MaterialTheme.colorScheme.surfaceContainerHigh,
                                RoundedCornerShape(12.dp),
                            )
                            .verticalScroll(rememberScrollState())
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        selectableYears.forEach { year ->
                            val isYearSelected = year == displayedYear
                            Text(
                                text = year.toString(),
                                style = MaterialTheme.typography.bodyLarge,
                                color = if (isYearSelected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                                fontWeight = if (isYearSelected) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Unlike the arrows, choosing a year here only changes the
                                        // shown year and does not call onDateSelected.
                                        displayedYear = year
                                        showYearMenu = false
                                    }
                                    .padding(horizontal = 16.dp, vertical = 10.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one month cell from the flags it is given and holds no state of its own; isDisabled blocks
 * clicks, while isLocked only changes the look.
 */
@Composable
private fun MonthButtonComponent(
    date: LocalDate,
    isSelected: Boolean,
    isCurrentMonth: Boolean,
    isDisabled: Boolean,
    isLocked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Disabled and selected cells are drawn flat; the others get a 1dp shadow.
    val elevation = if (isDisabled || isSelected) 0.dp else 1.dp
    // Checked in order, so a disabled cell stays on the plain surface even if it matches the
    // selected month.
    val backgroundColor = when {
        isDisabled -> MaterialTheme.colorScheme.surface
        isSelected -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
        isCurrentMonth -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        else -> MaterialTheme.colorScheme.surface
    }

    // The shadow uses clip = false so it can spread outside the cell. The clip comes before
    // clickable, which keeps the ripple inside the rounded corners. The border is added only for
    // the selected cell.
    Box(
        modifier = modifier
            .height(56.dp)
            .shadow(elevation = elevation, shape = RoundedCornerShape(12.dp), clip = false)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(12.dp),
            )
            .then(
                if (isSelected) {
                    Modifier.border(
                        width = 1.5.dp,
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(12.dp),
                    )
                } else {
                    Modifier
                },
            )
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = !isDisabled, onClick = onClick)
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Blur and fading apply only to this column, so the lock badge drawn after it stays sharp.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = if (isLocked) Modifier.blur(0.8.dp).alpha(0.5f) else Modifier,
        ) {
            // Disabled text is dimmed; the current month is tinted primary unless it is selected,
            // where the border marks it instead.
            val textColor = when {
                isDisabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                isCurrentMonth && !isSelected -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurface
            }

            // Uses the enum name, so for example JANUARY becomes "JAN", in upper case and not
            // localized.
            Text(
                text = date.month.name.take(3),
                style = MaterialTheme.typography.labelLarge,
                color = textColor,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
            )

            // A small dot marks today's month when no selection border is shown.
            if (isCurrentMonth && !isSelected && !isDisabled) {
                Spacer(modifier = Modifier.height(2.dp))
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                )
            }
        }

        // Lock icon overlay
        if (isLocked) {
            // The badge sits in the top-end corner above the blurred content, on a nearly opaque
            // circle so the icon stays readable.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp)
                    .size(16.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(9.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

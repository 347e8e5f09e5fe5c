/*
 * Renders a date picker for order screens, choosing its form from the filter mode: a
 * Sunday-to-Saturday strip of day buttons for THIS_WEEK, or a month and year header that opens a
 * bottom sheet for THIS_MONTH. Each view works out today from OraClock in the system time zone and
 * uses it when no date is selected. Picks leave through onDateSelected. Days before the cutoff
 * that historyCutoff derives from historyWindowDays are drawn locked and go to onLockedDateClick
 * instead. The selected date lives with the caller, so the view only moves once the caller passes
 * the chosen date back as selectedDate.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.DateFilterMode
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.order.bottomsheet.MonthYearPickerBottomSheet

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Unified date navigation component that automatically shows the appropriate view based on date filter mode
 *
 * Shows:
 * - THIS_WEEK: 7-day horizontal picker with previous/next week navigation
 * - THIS_MONTH: Month/year dropdown selector and date picker
 * - others: Nothing (hidden)
 *
 * @param dateFilterMode The current date filter mode
 * @param selectedDate The currently selected date
 * @param onDateSelected Callback when a date is selected
 * @param modifier Modifier for styling
 */
@Composable
fun DateNavigationSelector(
    dateFilterMode: DateFilterMode,
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    historyWindowDays: Int? = null,
    onLockedDateClick: (LocalDate) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Modes other than the two handled below draw nothing at all, so the modifier has no effect
    // for them.
    when (dateFilterMode) {
        DateFilterMode.THIS_WEEK -> {
            WeekNavigationView(
                selectedDate = selectedDate,
                onDateSelected = onDateSelected,
                historyWindowDays = historyWindowDays,
                onLockedDateClick = onLockedDateClick,
                modifier = modifier
            )
        }
        DateFilterMode.THIS_MONTH -> {
            MonthNavigationView(
                selectedDate = selectedDate,
                onDateSelected = onDateSelected,
                historyWindowDays = historyWindowDays,
                onLockedDateClick = onLockedDateClick,
                modifier = modifier
            )
        }
        else -> {
            // Nothing is shown for the other modes
        }
    }
}

/**
 * Week navigation view with horizontal day picker
 * Starts on Sunday and ends on Saturday
 */
@Composable
private fun WeekNavigationView(
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    historyWindowDays: Int? = null,
    onLockedDateClick: (LocalDate) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Today is recomputed on every recomposition, so the strip's highlight and its forward limit
    // follow the clock and the device time zone.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // With no selection the strip shows the week that contains today, and today is drawn as
    // selected.
    val currentSelected = selectedDate ?: today
    
    // Calculate week window (Sunday to Saturday)
    val daysSinceSunday = (currentSelected.dayOfWeek.ordinal + 1) % 7
    // kotlinx DayOfWeek ordinals run Monday 0 to Sunday 6, so adding one modulo seven counts days
    // back to Sunday: Sunday gives 0, Wednesday (ordinal 2) gives 3 and Saturday gives 6.
    val startOfWeek = currentSelected.minus(daysSinceSunday, DateTimeUnit.DAY)
    // This is null when no positive window is given, and then no day in the strip is locked.
    val historyCutoff = historyCutoff(today, historyWindowDays)

    // Seven consecutive dates from the computed Sunday, one for each button.
    val weekDays = (0..6).map { offset ->
        startOfWeek.plus(offset, DateTimeUnit.DAY)
    }
    // The arrows select the first day of the adjacent week, and that date, being a Sunday, becomes
    // the start of the next strip.
    val nextWeekStart = startOfWeek.plus(7, DateTimeUnit.DAY)
    // Going back has no lower bound, and this date is passed to onDateSelected without comparing
    // it to the history cutoff.
    val prevWeekStart = startOfWeek.minus(7, DateTimeUnit.DAY)
    // Inclusive range, so the Saturday of this week counts as well.
    val isCurrentWeek = today in startOfWeek..startOfWeek.plus(6, DateTimeUnit.DAY)
    // Forward movement is blocked only while the displayed week contains today; any other week can
    // still step ahead.
    val canNavigateNext = !isCurrentWeek
    
    // The header row with the arrows sits above the row of day buttons.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        /* Header with week label and navigation arrows */
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label text is fixed and does not change when another week is shown.
            Text(
                text = "This week",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            
            // The back arrow is always enabled, while the forward arrow depends on
            // canNavigateNext.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                /* Previous week button */
                IconButton(
                    onClick = {
                        onDateSelected(prevWeekStart)
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = "Previous week",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                
                /* Next week button */
                IconButton(
                    onClick = {
                        if (canNavigateNext) {
                            // This check repeats the enabled flag below, so no click can step past
                            // the current week.
                            onDateSelected(nextWeekStart)
                        }
                    },
                    modifier = Modifier.size(32.dp),
                    enabled = canNavigateNext
                ) {
                    // When forward movement is blocked the arrow is tinted surfaceVariant so it
                    // reads as unavailable.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = "Next week",
                        modifier = Modifier.size(18.dp),
                        tint = if (canNavigateNext) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                    )
                }
            }
        }
        
        /* Week days row */
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each day works out its lock state separately against the same cutoff.
            items(weekDays) { day ->
                val isLocked = day.isHistoryLocked(historyCutoff)
                // Selection is compared with currentSelected, not the raw parameter, so a null
                // selection highlights today.
                DayButton(
                    date = day,
                    isSelected = day == currentSelected,
                    isToday = day == today,
                    isLocked = isLocked,
                    onClick = {
                        // Days before the history cutoff are reported separately
                        if (isLocked) {
                            // Locked days stay tappable and are reported here without changing the
                            // selection.
                            onLockedDateClick(day)
                        } else {
                            // Future days never reach this point, because DayButton turns off
                            // clicks for them.
                            onDateSelected(day)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Month navigation view with month/year dropdown
 */
@Composable
private fun MonthNavigationView(
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    historyWindowDays: Int? = null,
    onLockedDateClick: (LocalDate) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Today and the fallback selection are worked out the same way as in the week view.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    val currentSelected = selectedDate ?: today
    // Local flag that controls whether the bottom sheet is shown, held with remember.
    var showMonthPicker by remember { mutableStateOf(false) }
    
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        /* Month/Year label with dropdown icon */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .clickable {
                    // The whole header row is the tap target, not just the arrow icon.
                    showMonthPicker = true
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Turns the enum name into title case, for example MARCH becomes March.
                Text(
                    text = currentSelected.month.name.lowercase().replaceFirstChar { it.uppercase() },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center
                )
                // Shows the year of the selected date, or of today when nothing is selected.
                Text(
                    text = currentSelected.year.toString(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center
                )
            }
            
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = "Choose month",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
    
    /* Show month/year picker bottom sheet */
    if (showMonthPicker) {
        // The sheet gets the raw selectedDate, which may be null, not the today fallback, together
        // with the same callbacks and history window. Dismissing it clears the flag.
        MonthYearPickerBottomSheet(
            selectedDate = selectedDate,
            onDateSelected = onDateSelected,
            onDismiss = { showMonthPicker = false },
            historyWindowDays = historyWindowDays,
            onLockedDateClick = onLockedDateClick
        )
    }
}

/**
 * Individual day button for date selection
 */
@Composable
private fun DayButton(
    date: LocalDate,
    isSelected: Boolean,
    isToday: Boolean,
    isLocked: Boolean,
    onClick: () -> Unit
) {
    // Today is computed again here instead of being passed in.
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // A date after today is drawn faded, gets no shadow and cannot be clicked.
    val isFutureDate = date > today
    Box(
        modifier = Modifier
            .size(width = 56.dp, height = 72.dp)
            .shadow(
                elevation = if (isFutureDate) 0.dp else if (isSelected) 0.dp else 1.dp,
                shape = RoundedCornerShape(12.dp)
            )
            .background(
                color =
                    if (isFutureDate) MaterialTheme.colorScheme.surface
                    else if (isSelected) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                    else MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(12.dp)
            )
            .then(
                if (isSelected) {
                    // Only the selected day gets a primary-colored border; other days get an empty
                    // modifier, which leaves the chain unchanged.
                    Modifier.border(1.5.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
                } else {
                    Modifier
                }
            )
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = !isFutureDate, onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Locked days keep their normal colors, but their text is blurred and set to half opacity.
        Column(
            modifier = Modifier.then(
                if (isLocked) {
                    Modifier
                        .blur(0.8.dp)
                        .alpha(0.5f)
                } else {
                    Modifier
                }
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the first three letters of the enum name, for example WEDNESDAY becomes WED.
            Text(
                text = date.dayOfWeek.name.take(3),
                color =
                    if (isFutureDate) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(4.dp))

            // The day of the month, in primary color when it is today, unless the date is in the
            // future.
            Text(
                text = date.day.toString(),
                color =
                    if (isFutureDate) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    else if (isToday) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )

            // The dot marks today only when today is not selected, since a selected day already
            // has the border.
            if (isToday && !isSelected) {
                Spacer(modifier = Modifier.height(2.dp))
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(
                            color = MaterialTheme.colorScheme.primary,
                            shape = CircleShape
                        )
                )
            }
        }
        // The lock badge sits over the top-end corner of the Box, outside the blurred column, so
        // it stays sharp.
        if (isLocked) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp)
                    .size(16.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(9.dp)
                )
            }
        }
    }
}

/**
 * Returns the earliest date that stays unlocked, or null when the window is null, zero or
 * negative. Because the window counts today itself, 7 days with today on the 10th gives the 4th,
 * so the 4th through the 10th are open.
 */
fun historyCutoff(today: LocalDate, historyWindowDays: Int?): LocalDate? {
    val days = historyWindowDays?.takeIf { it > 0 } ?: return null
    return today.minus((days - 1).coerceAtLeast(0), DateTimeUnit.DAY)
}

/**
 * Only dates strictly before the cutoff are locked; the cutoff date itself stays open, and a null
 * cutoff locks nothing.
 */
fun LocalDate.isHistoryLocked(cutoff: LocalDate?): Boolean =
    cutoff?.let { this < it } ?: false

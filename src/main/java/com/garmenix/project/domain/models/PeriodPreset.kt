/*
 * Lists named reporting periods, each pairing a display group with a PeriodSelection that is
 * either a calendar unit with an offset or a rolling day count.
 */
package com.garmenix.project.domain.models

enum class PeriodPreset(
    val group: PeriodPresetGroup,
    val selection: PeriodSelection,
) {
    // Quick
    TODAY(PeriodPresetGroup.QUICK, PeriodSelection.Calendar(CalendarUnit.DAY, 0)),
    /**
     * YESTERDAY differs from TODAY only in the offset argument, 1 instead of 0.
     */
    YESTERDAY(PeriodPresetGroup.QUICK, PeriodSelection.Calendar(CalendarUnit.DAY, 1)),

    // Calendar
    THIS_WEEK(PeriodPresetGroup.CALENDAR, PeriodSelection.Calendar(CalendarUnit.WEEK, 0)),
    /**
     * Each LAST_ preset repeats its THIS_ counterpart's unit with offset 1 instead of 0.
     */
    LAST_WEEK(PeriodPresetGroup.CALENDAR, PeriodSelection.Calendar(CalendarUnit.WEEK, 1)),
    THIS_MONTH(PeriodPresetGroup.CALENDAR, PeriodSelection.Calendar(CalendarUnit.MONTH, 0)),
    LAST_MONTH(PeriodPresetGroup.CALENDAR, PeriodSelection.Calendar(CalendarUnit.MONTH, 1)),
    THIS_YEAR(PeriodPresetGroup.CALENDAR, PeriodSelection.Calendar(CalendarUnit.YEAR, 0)),

    // Rolling
    LAST_7_DAYS(PeriodPresetGroup.ROLLING, PeriodSelection.Rolling(7)),
    /**
     * Rolling presets carry only a day count: 7, 30 or 90.
     */
    LAST_30_DAYS(PeriodPresetGroup.ROLLING, PeriodSelection.Rolling(30)),
    LAST_90_DAYS(PeriodPresetGroup.ROLLING, PeriodSelection.Rolling(90)),
}

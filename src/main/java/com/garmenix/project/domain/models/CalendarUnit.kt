/*
 * Four calendar units declared shortest to longest, so ordinal order follows span.
 */
package com.garmenix.project.domain.models

enum class CalendarUnit {
    DAY,
    WEEK,
    MONTH,
    YEAR
}

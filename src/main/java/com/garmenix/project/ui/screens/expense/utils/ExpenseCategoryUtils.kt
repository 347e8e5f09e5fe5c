/*
 * Gives expenses display helpers: a readable label for each payment source, and the calendar date
 * of an expense's effective instant in a chosen time zone.
 */
package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal fun ExpensePaidFrom.label() = when (this) {
    ExpensePaidFrom.CASH -> "Cash"
    ExpensePaidFrom.MPESA -> "M-Pesa"
    ExpensePaidFrom.OWNER -> "Owner paid"
}

/**
 * Null when effectiveDate is null; the same instant near midnight can give different dates in
 * different zones.
 */
internal fun ExpenseDomain.localDate(timeZone: TimeZone) = effectiveDate?.toLocalDateTime(timeZone)?.date

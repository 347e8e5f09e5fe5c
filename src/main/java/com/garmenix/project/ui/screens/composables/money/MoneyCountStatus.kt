/*
 * Turns money reconciliation results into display text and a tone for the money-in-hand UI. The
 * status extension labels the last count relative to today in the given time zone, then picks a
 * tone from matched and the sign of difference. toMoneyUi wraps the snapshot in a MoneyInHandUi
 * with that status, but only when a baseline exists.
 */
package com.garmenix.project.ui.screens.composables.money

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.usecases.money.CountResult
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.utils.formatPeriodDay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.math.abs

/** UI mapping of a reconciliation result to a display line with its tone. */
fun CountResult?.status(today: LocalDate, timeZone: TimeZone): CountStatusUi {
    if (this == null) return CountStatusUi("Not counted yet", CountTone.NONE)
    // The instant is converted to a calendar date in the caller's zone, so the same count can fall
    // on different days in different zones.
    val day = count.countedAt.toLocalDateTime(timeZone).date
    val whenLabel = if (day == today) "today" else formatPeriodDay(day, today)
    // Matched is checked first, so a matched result never shows Short or Over.
    return when {
        matched -> CountStatusUi("Matched · counted $whenLabel", CountTone.MATCHED)
        // A negative difference is a shortfall, shown as its positive amount: -150.0 becomes
        // "Short " plus the formatted 150.0.
        difference < 0 -> CountStatusUi(
            "Short ${formatCurrency(abs(difference))} · counted $whenLabel", CountTone.SHORT,
        )
        else -> CountStatusUi(
            "Over ${formatCurrency(difference)} · counted $whenLabel", CountTone.OVER,
        )
    }
}

/** Maps the live snapshot to its display bundle; null while there is no baseline. */
fun MoneyInHandSnapshot.toMoneyUi(today: LocalDate, timeZone: TimeZone): MoneyInHandUi? =
    if (!hasBaseline) null else MoneyInHandUi(
        cash = cash,
        mpesaNet = mpesa,
        todayNet = todayNet,
        countStatus = lastCount.status(today, timeZone),
    )

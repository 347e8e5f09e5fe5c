/*
 * Builds the remembered action that opens the cash-count sheet after filling in the expected cash
 * and the time the count was opened.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
internal fun movementsCallbacks(
    timeZone: TimeZone,
    state: State<MovementsUiState>,
    countExpected: MutableState<Double?>,
    countOpenedAt: MutableState<String?>,
    sheet: MutableState<MovementsSheetKind>,
): () -> Unit = remember(timeZone, state, countExpected, countOpenedAt, sheet) {
    contentOpenCount@{
        val now = Clock.System.now()
        // Only Sale rows whose payment method equals "Cash" after trimming, in any case, are
        // counted, and a null method adds 0; so " cash " 100 plus M-Pesa 50 gives 100.
        val cashSales = state.value.rows.sumOf { row ->
            (row as? MovementRow.Sale)
                ?.takeIf { it.paymentMethod?.trim()?.equals("Cash", ignoreCase = true) == true }
                ?.amount ?: 0.0
        }
        countExpected.value = movementsExpectedCash(cashSales, state.value.cashMoved)
        // The hour is not padded but minutes are, giving for example 9:05.
        countOpenedAt.value = now.toLocalDateTime(timeZone).let { "${it.hour}:${it.minute.toString().padStart(2, '0')}" }
        sheet.value = MovementsSheetKind.CountCash
    }
}

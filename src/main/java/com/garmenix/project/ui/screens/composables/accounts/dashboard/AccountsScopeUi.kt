/*
 * Holds the accounts scope state: the period selection, today's date, an optional history window
 * in days, the chips, and the filter menu state, which defaults to AccountsFilterMenuUi().
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.domain.models.PeriodSelection
import kotlinx.datetime.LocalDate

data class AccountsScopeUi(
    val selection: PeriodSelection,
    val today: LocalDate,
    val historyWindowDays: Int?,
    val chips: List<FilterChipUi>,
    val filterMenu: AccountsFilterMenuUi = AccountsFilterMenuUi(),
)

package com.garmenix.project.ui.screens.expense

import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot

import kotlinx.coroutines.flow.FlowCollector

/** Puts each new Money-in-Hand snapshot into the screen state. */
internal class MoneyInHandSnapshotCollector(
    private val model: ExpenseScreenModel
) : FlowCollector<MoneyInHandSnapshot> {
    override suspend fun emit(value: MoneyInHandSnapshot) {
        // Each emission replaces moneyInHand outright; copy keeps every other state field.
        model.updateState { it.copy(moneyInHand = value) }
    }
}

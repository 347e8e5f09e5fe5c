package com.garmenix.project.ui.screens.expense

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.uuid.Uuid

/**
 * Records the top-up as an unsynced money movement dated one second before the expense
 * (or before now when the expense has no date). On success it requests an immediate push
 * and passes a summary message to [onSaved]; on failure the expense is not saved and an
 * error is reported.
 */
internal suspend fun ExpenseScreenModel.saveTopUpThen(
        item: ExpenseDomain,
        topUp: ExpenseTopUp,
        userId: String,
        onSaved: (message: String) -> Unit,
    ) {
        // Read once so createdAt and the fallback occurredAt share one instant.
        val now = OraClock.now()
        val movement =
            CashMovementDomain(
                id = Uuid.random().toString(),
                businessId = item.businessId,
                kind = topUp.kind,
                amount = topUp.amount,
                note = topUp.note,
                createdBy = userId,
                // The top-up is dated just before the expense it accompanies.
                occurredAt =
                    (item.effectiveDate ?: now).minus(1.toDuration(DurationUnit.SECONDS)),
                updatedAt = now,
                toAccount = topUp.account,
            )
        // Stored locally with syncedAt null, so it counts as unsynced until pushed.
        when (val result = cashLocal.saveMovementUnsynced(movement)) {
            is DataResult.Success -> {
                // Asks for a push right away instead of waiting for a scheduled sync.
                backgroundSyncManager.requestPushNow("expense top-up")
                // Any kind other than DEPOSIT is worded as a correction.
                val verb = if (topUp.kind == CashMovementKind.DEPOSIT) "deposit to" else "correction to"
                onSaved("${formatCurrency(topUp.amount)} $verb ${topUp.account.label} recorded first")
            }
            is DataResult.Error -> {
                // onSaved is never called on this path, so the expense is not saved.
                handleError(
                    "Expense not saved. The ${topUp.account.label} top-up couldn't be recorded: ${result.message}"
                )
            }
        }
    }

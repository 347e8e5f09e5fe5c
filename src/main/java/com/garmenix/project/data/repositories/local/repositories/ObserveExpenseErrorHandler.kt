package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import kotlinx.coroutines.flow.FlowCollector

// On failure the observed expense is reported as missing
internal class ObserveExpenseErrorHandler : suspend (FlowCollector<ExpenseDomain?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ExpenseDomain?>, throwable: Throwable) {
        // Every throwable becomes the same null, so collectors cannot tell a failure from an
        // absent expense.
        collector.emit(value = null)
    }
}

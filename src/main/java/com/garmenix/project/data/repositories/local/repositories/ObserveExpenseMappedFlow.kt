package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.ExpenseEntity
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveExpenseMappedFlow(
    private val source: Flow<ExpenseEntity?>,
) : Flow<ExpenseDomain?> {
    /**
     * A null entity is passed on as null rather than skipped, so collectors see removal.
     */
    override suspend fun collect(collector: FlowCollector<ExpenseDomain?>) = source.collect { entity ->
        collector.emit(entity?.toDomain())
    }
}

package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RestockRequestLineEntity
import com.garmenix.project.domain.models.RestockLineItem
import kotlinx.coroutines.flow.FlowCollector

class ObserveRestockRequestLinesCollector(
    private val downstream: FlowCollector<List<RestockLineItem>>,
) : FlowCollector<List<RestockRequestLineEntity>> {
    override suspend fun emit(value: List<RestockRequestLineEntity>) {
        // Each upstream list produces one downstream emission, and an empty list is passed on as
        // an empty list.
        downstream.emit(value.map { it.toDomain() })
    }
}

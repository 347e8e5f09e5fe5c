package com.garmenix.project.sources.remote.supabase.realtime

import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.postgresChangeFlow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

/**
 * Merged insert, update and delete changes of [table] in the `public` schema.
 * Inserts and updates are limited to rows where [column] equals [value]; deletes are matched by
 * table only.
 */
fun RealtimeChannel.rowChanges(table: String, column: String, value: String): Flow<PostgresAction> {
    // Inside the builders `table` means the builder's own property, so the parameter is copied
    // here to be assigned.
    val tableName = table
    return merge<PostgresAction>(
        postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            this.table = tableName
            filter(column, FilterOperator.EQ, value)
        },
        postgresChangeFlow<PostgresAction.Update>(schema = "public") {
            this.table = tableName
            filter(column, FilterOperator.EQ, value)
        },
        postgresChangeFlow<PostgresAction.Delete>(schema = "public") {
            this.table = tableName
        }
    )
}

/**
 * [rowChanges] of [table] for rows whose `business_id` equals [businessId].
 */
fun RealtimeChannel.businessRowChanges(table: String, businessId: String): Flow<PostgresAction> {
    return rowChanges(table, "business_id", businessId)
}

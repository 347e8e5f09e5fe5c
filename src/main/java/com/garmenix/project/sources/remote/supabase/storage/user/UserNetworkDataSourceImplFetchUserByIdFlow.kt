/*
 * Selects all columns of users rows matching both the user id and the business id, decodes them
 * with Postgrest's serializer into UserDto values and emits that list once to the given collector.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.sources.remote.supabase.models.UserDto

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.request.SelectRequestBuilder

import kotlin.reflect.typeOf

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun UserNetworkDataSourceImpl.emitUsersById(
    collector: FlowCollector<List<UserDto>>,
    id: String,
    businessId: String
) {
    val qb = supabase.from("users")
    // The builder only composes the filter and column params, which are copied into the real
    // select call below.
    val builder = SelectRequestBuilder(qb.schema, qb.postgrest.config.propertyConversionMethod).apply {
        filter {
            eq("user_id", id)
            eq("business_id", businessId)
        }
        select(Columns.ALL)
    }
    val response = qb.select { params.putAll(builder.params) }
    val flow = qb.postgrest.serializer.decode<List<UserDto>>(typeOf<List<UserDto>>(), response.data)
    collector.emit(flow)
}

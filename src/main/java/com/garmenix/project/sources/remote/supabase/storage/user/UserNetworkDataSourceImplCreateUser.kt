/*
 * Inserts a user row into the users table, then reads it back by user id and business id and
 * returns that stored copy. The insert encodes the DTO with Postgrest's serializer, reparses it as
 * a JSON array and derives an explicit columns parameter from its keys. A failed read-back is
 * logged and rethrown.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.UserDto

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.request.InsertRequestBuilder

import kotlin.collections.distinct
import kotlin.reflect.typeOf

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal suspend fun UserNetworkDataSourceImpl.createUserInternal(
    user: UserDto,
    businessId: String
): UserDto {
    val name = "${user.firstName ?: ""} ${user.lastName ?: ""}".trim()
    Logger.log(
        "UserNetworkDataSource.createUser: inserting user userId=${user.userId}, businessId=$businessId, name='$name'",
        "UserNetworkDataSourceImpl"
    )
    run {
        val qb = supabase.from("users")
        val postgrest = qb.postgrest
        // Wrapping the user in a one-element list makes the encoded body a JSON array, which the
        // jsonArray access below requires.
        val bodyJson = postgrest.serializer.encode(typeOf<List<UserDto>>(), listOf(user))
        // decode into JsonArray for request builder
        val jsonArray = Json.decodeFromString(JsonElement.serializer(), bodyJson).jsonArray
        val builder = InsertRequestBuilder(qb.schema, postgrest.config.propertyConversionMethod).apply {
            // collect every key used by the inserted rows as the column list
            val columns = jsonArray.flatMap { it.jsonObject.keys }.distinct()
            // For example, keys user_id and first_name give columns=user_id,first_name; a row with
            // no keys sets no columns parameter.
            if (columns.isNotEmpty()) params["columns"] = listOf(columns.joinToString(","))
        }
        // The builder only collects params; they are copied into the real insert request here.
        qb.insert(jsonArray) { params.putAll(builder.params) }
    }
    Logger.log(
        "UserNetworkDataSource.createUser: insert executed, fetching back userId=${user.userId}",
        "UserNetworkDataSourceImpl"
    )
    // The returned value comes from this read-back, not from the input user.
    val created = when (val result = getUserById(user.userId, businessId)) {
        is NetworkResult.Success -> {
            Logger.log(
                "UserNetworkDataSource.createUser: fetch-back success for userId=${result.data.userId}",
                "UserNetworkDataSourceImpl"
            )
            result.data
        }
        is NetworkResult.Error -> {
            Logger.logError(
                "UserNetworkDataSource.createUser: fetch-back failed — ${result.message}",
                null
            )
            // Turning Error into an exception means the function returns a UserDto or throws,
            // never a failure value.
            throw Exception(result.message)
        }
    }
    return created
}

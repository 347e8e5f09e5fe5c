/*
 * Adapts a remote business storage to the domain repository interface by turning each
 * NetworkResult into a DataResult. An Error keeps only its message, while a Success carries the
 * data, either converted from its remote form to the domain form or passed through unchanged.
 * Observation returns a Flow that converts every emitted value. Only getAllBusinesses,
 * syncOwnerMemberships and startTrial log their outcomes, and their failures go through
 * logRemoteFailure. That method reads the network monitor's connectivity when the failure is
 * handled. The class holds no state beyond its two injected collaborators.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.toBusinessDomain
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorage
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class BusinessRepositoryImpl(
    private val storage: BusinessStorage,
    private val networkMonitor: NetworkMonitor
) : BusinessRepository {

    // Failures while offline are expected, so they are only logged, not reported as errors.
    private fun logRemoteFailure(message: String) {
        // Connectivity is read once, when the failure is handled, not when the request started, so
        // a connection that drops mid-call is logged as an ordinary message.
        if (networkMonitor.isConnected.value) {
            Logger.logError(message, null)
        } else {
            Logger.log(message, "BusinessRepositoryImpl")
        }
    }

    override suspend fun createBusiness(business: BusinessDomain): DataResult<BusinessDomain> {
        return when (val result = storage.create(business.toDto())) {
            is NetworkResult.Error -> DataResult.Error(message = result.message)
            is NetworkResult.Success -> DataResult.Success(data = result.data.toDomain())
        }
    }

    override suspend fun getBusinessIdFromUser(userId: String): DataResult<List<String>> {
        // filterNotNull drops null ids from the result, so [a, null, b] becomes [a, b]. An owner
        // with no ids still gets Success with an empty list.
        return when (val result = storage.getBusinessIdsFromOwnerId(userId)) {
            is NetworkResult.Error -> DataResult.Error(message = result.message)
            is NetworkResult.Success -> DataResult.Success(data = result.data.filterNotNull())
        }
    }

    /**
     * The Boolean from storage is passed through as it is, so Success(false) is still a Success
     * and callers must check its data.
     */
    override suspend fun updateBusiness(business: BusinessDomain): DataResult<Boolean> {
        return when (val result = storage.update(business.toDto())) {
            is NetworkResult.Error -> DataResult.Error(message = result.message)
            is NetworkResult.Success -> DataResult.Success(data = result.data)
        }
    }

    override fun observeBusiness(businessId: String): Flow<BusinessDomain?> {
        // Each emission is mapped on its own, and a null DTO becomes a null domain value instead
        // of ending the flow.
        return storage.observe(businessId).map { dto -> dto?.toDomain() }
    }

    override suspend fun getBusinessUsers(businessId: String): DataResult<BusinessDomain> {
        // Fetches the business by id and returns the whole converted BusinessDomain, not a
        // separate list of users.
        return when (val result = storage.get(businessId)) {
            is NetworkResult.Error -> DataResult.Error(message = result.message)
            is NetworkResult.Success -> DataResult.Success(data = result.data.toDomain())
        }
    }

    override suspend fun getAllBusinesses(ownerId: String): DataResult<List<BusinessDomain>> {
        return when (val result = storage.getAllBusinesses(ownerId)) {
            is NetworkResult.Error -> {
                logRemoteFailure(
                    message = "BusinessRepositoryImpl.getAllBusinesses failed ownerId=$ownerId message=${result.message}"
                )
                // The caller receives the same message that was just logged; logging does not
                // change the result.
                DataResult.Error(message = result.message)
            }
            is NetworkResult.Success -> {
                // The count is taken from the remote list before conversion, so it matches the
                // size of the returned list.
                Logger.log(
                    "BusinessRepositoryImpl.getAllBusinesses success ownerId=$ownerId remoteCount=${result.data.size}",
                    "BusinessRepositoryImpl"
                )
                DataResult.Success(data = result.data.map { it.toBusinessDomain() })
            }
        }
    }

    override suspend fun syncOwnerMemberships(ownerId: String): DataResult<Int> {
        return when (val result = storage.syncOwnerMemberships(ownerId)) {
            is NetworkResult.Error -> {
                logRemoteFailure(
                    message = "BusinessRepositoryImpl.syncOwnerMemberships failed ownerId=$ownerId message=${result.message}"
                )
                DataResult.Error(message = result.message)
            }
            is NetworkResult.Success -> {
                Logger.log(
                    "BusinessRepositoryImpl.syncOwnerMemberships success ownerId=$ownerId synced=${result.data}",
                    "BusinessRepositoryImpl"
                )
                // The Int is whatever count storage reports and is returned without a check, so
                // zero is still a Success.
                DataResult.Success(data = result.data)
            }
        }
    }

    override suspend fun startTrial(businessId: String, startedAt: Instant): DataResult<Instant> {
        // The returned Instant is the value storage reports, logged as canonical. It is not the
        // startedAt argument echoed back, so callers should keep the returned value.
        return when (val result = storage.startTrial(businessId, startedAt)) {
            is NetworkResult.Error -> {
                logRemoteFailure(
                    message = "BusinessRepositoryImpl.startTrial failed businessId=$businessId message=${result.message}"
                )
                DataResult.Error(message = result.message)
            }
            is NetworkResult.Success -> {
                Logger.log(
                    "BusinessRepositoryImpl.startTrial success businessId=$businessId canonical=${result.data}",
                    "BusinessRepositoryImpl"
                )
                DataResult.Success(data = result.data)
            }
        }
    }
}

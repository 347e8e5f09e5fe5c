/*
 * Adapts a receipt-branding network source to the domain repository contract by turning each
 * NetworkResult into a DataResult, with error messages passed on unchanged. Branding records
 * become DTOs before an upsert and domain models after a fetch, while logo bytes and strings pass
 * through as the source returns them. The methods share no state beyond the injected source, so
 * they can be called in any order.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.logoUrlsByBusiness
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.imageContentType
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSource

/**
 * Supabase-backed [ReceiptBrandingRepository] over the network source.
 *
 * DTO↔Domain conversion uses the mapper; bytes pass straight through; network results are
 * mapped to [DataResult].
 */
class ReceiptBrandingRepositoryImpl(
    private val network: ReceiptBrandingNetworkDataSource,
) : ReceiptBrandingRepository {

    /**
     * Success carries no payload, so callers learn only whether the upsert succeeded.
     */
    override suspend fun pushBranding(branding: ReceiptBrandingDomain): DataResult<Unit> =
        when (val r = network.upsertBranding(branding.toDto())) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * A null record from the source stays null inside Success, so callers must treat a missing
     * branding apart from an Error.
     */
    override suspend fun fetchBranding(businessId: String): DataResult<ReceiptBrandingDomain?> =
        when (val r = network.fetchBranding(businessId)) {
            is NetworkResult.Success -> DataResult.Success(r.data?.toDomain())
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * Every returned record is mapped to a domain model first, then reduced by logoUrlsByBusiness
     * into the map handed back.
     */
    override suspend fun fetchLogoUrls(businessIds: List<String>): DataResult<Map<String, String>> =
        when (val r = network.fetchBrandingForBusinesses(businessIds)) {
            is NetworkResult.Success -> DataResult.Success(r.data.map { it.toDomain() }.logoUrlsByBusiness())
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * The content type comes from inspecting the bytes with imageContentType, not from the caller;
     * the source's string result is returned as is.
     */
    override suspend fun uploadLogo(businessId: String, bytes: ByteArray): DataResult<String> =
        when (val r = network.uploadLogo(businessId, bytes, imageContentType(bytes))) {
            is NetworkResult.Success -> DataResult.Success(r.data)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * The downloaded bytes are returned exactly as the source delivers them, without conversion.
     */
    override suspend fun downloadLogo(url: String): DataResult<ByteArray> =
        when (val r = network.downloadLogo(url)) {
            is NetworkResult.Success -> DataResult.Success(r.data)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }
}

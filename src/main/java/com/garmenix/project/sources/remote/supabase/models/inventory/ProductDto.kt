/*
 * Describes a product record as it is read from and written to the remote database, pairing each
 * snake_case column name with a Kotlin property through SerialName. Almost every property has a
 * default, so kotlinx.serialization fills in any column missing from the decoded JSON. Unless the
 * Json instance sets encodeDefaults, properties still equal to their defaults are left out of the
 * encoded JSON.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import com.garmenix.project.sources.remote.supabase.models.QuantitySerializer
import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Six properties override members of InventoryDto. The two Contextual timestamps need a serializer
 * for Instant registered in the Json instance's serializers module, or encoding and decoding them
 * fail. The stock quantity goes through QuantitySerializer instead of the plain Double serializer
 * used for the price and cost fields.
 */
@Serializable
data class ProductDto(
    @SerialName("business_id") override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    @SerialName("bom_id") val bomId: String? = null,
    @SerialName("current_stock")
    @Serializable(with = QuantitySerializer::class)
    val currentStock: Double = 0.0,
    @SerialName("current_cost") val currentCost: Double = 0.0,
    @SerialName("base_price") val basePrice: Double = 0.0,
    @SerialName("reseller_price") val resellerPrice: Double? = null,
    @SerialName("wholesale_price") val wholesalePrice: Double? = null,
    val description: String = "",
    @SerialName("category_id") val categoryId: String? = null,
    override val image: String? = null,
    @SerialName("updated_at") @Contextual override val updatedAt: Instant? = null,
    @SerialName("created_at") @Contextual override val createdAt: Instant? = null,
    @SerialName("is_raw_material") val isRawMaterial: Boolean = false,
    @SerialName("is_expense") val isExpense: Boolean = false,
    @SerialName("is_service") val isService: Boolean = false,
    @SerialName("service_pricing_type") val servicePricingType: String = "FIXED",
    @SerialName("service_minimum_price") val serviceMinimumPrice: Double? = null,
    val icon: String? = null,
    @SerialName("reorder_level") val reorderLevel: String = "",
    @SerialName("costing_method") val costingMethod: CostingMethodDto = CostingMethodDto.FIFO,
    val unit: String? = null,
    val barcode: String? = null,
    @SerialName("supplier_id") val supplierId: String? = null,
    @SerialName("expires_in") val expiresIn: String? = null,
    @SerialName("expiry_date") val expiryDate: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("pack_size") val packSize: Int? = null,
    @SerialName("current_lot_number") val currentLotNumber: String? = null,
    @SerialName("has_variants") val hasVariants: Boolean = false,
    @SerialName("discount_policy") val discountPolicy: DiscountPolicyDto = DiscountPolicyDto(),
    @SerialName("is_favorite") val isFavorite: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("unit_locked") val unitLocked: Boolean = false,
    @SerialName("stock_alerts_muted") val stockAlertsMuted: Boolean = false
) : InventoryDto()

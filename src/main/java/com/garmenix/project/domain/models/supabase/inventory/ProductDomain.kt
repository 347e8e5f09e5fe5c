/*
 * Defines the serializable product record of the inventory domain: a data class that fills the
 * shared fields of InventoryDomain and nests update, batch, variant, BOM and discount records.
 * Timestamps are encoded through InstantSerializer. The pending image path, variant parent,
 * variant attributes and initial lot number are marked Transient, so they live in memory only.
 */
package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.utils.InstantSerializer
import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that lacks any field.
 * Missing strings stay empty, numbers stay at zero, nullable values stay null and lists stay
 * empty. The only flag that starts true is isActive, and costing and service pricing default to
 * FIFO and FIXED. The Transient fields also have defaults, so encoding skips them and a freshly
 * decoded product has them null or empty.
 */
@Serializable
data class ProductDomain(
    override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    val currentStock: Double = 0.0,
    val buyingPrice: Double = 0.0,
    val sellingPrice: Double = 0.0,
    val resellerPrice: Double? = null,
    val wholesalePrice: Double? = null,
    val description: String = "",
    val categoryId: String? = null,
    @Serializable(with = InstantSerializer::class)
    override val lastUpdated: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    override val createdAt: Instant? = null,
    override val image: String? = null,
    /** Local path of an image that is pending upload. Never serialized. */
    @kotlinx.serialization.Transient
    val pendingImagePath: String? = null,
    val updates: List<ProductUpdateDomain> = emptyList(),
    val isRawMaterial: Boolean = false,
    val isExpense: Boolean = false,
    val isService: Boolean = false,
    val servicePricingType: ServicePricingType = ServicePricingType.FIXED,
    val serviceMinimumPrice: Double? = null,
    val icon: String? = null,
    val bom: BOMDomain? = null,
    val unit: String? = null,
    val reorderLevel: String = "",
    val costingMethod: CostingMethod = CostingMethod.FIFO,
    val batches: List<ProductBatchDomain> = emptyList(),
    val discountPolicy: DiscountPolicy = DiscountPolicy(),
    val barcode: String? = null,
    val supplierId: String? = null,
    val expiresIn: String? = null,
    val expiryDate: String? = null,
    val locationId: String? = null,
    val packSize: Int? = null,
    val currentLotNumber: String? = null,
    val hasVariants: Boolean = false,
    val isFavorite: Boolean = false,
    val isActive: Boolean = true,
    val unitLocked: Boolean = false,
    val stockAlertsMuted: Boolean = false,
    val variants: List<ProductVariantDomain> = emptyList(),
    // Local only, not serialized.
    @kotlinx.serialization.Transient
    val variantParentId: String? = null,
    // Attribute values of this variant (e.g. {"Color":"Red"}); not serialized.
    @kotlinx.serialization.Transient
    val variantAttributes: Map<String, String> = emptyMap(),
    // Local only, not serialized.
    @kotlinx.serialization.Transient
    val initialLotNumber: String? = null,
) : InventoryDomain()

package com.garmenix.project.data.mapper

import com.garmenix.project.database.BOMEntity
import com.garmenix.project.database.BOMItemEntity
import com.garmenix.project.database.DiscountPolicyEntity
import com.garmenix.project.database.ProductBatchEntity
import com.garmenix.project.database.ProductEntity
import com.garmenix.project.database.ProductUpdateEntity
import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.sources.remote.supabase.models.inventory.BOMDto
import com.garmenix.project.sources.remote.supabase.models.inventory.BOMDtoItem
import com.garmenix.project.sources.remote.supabase.models.inventory.CostingMethodDto
import com.garmenix.project.sources.remote.supabase.models.inventory.DiscountPolicyDto
import com.garmenix.project.sources.remote.supabase.models.inventory.DiscountTypeDto
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductBatchDto
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductUpdateDto
import com.garmenix.project.sources.remote.supabase.models.inventory.UpdateTypeDto
import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Builds a domain product from a remote row. The BOM, batches and update history are not part of
 * the DTO, so the caller supplies them; by default there is no BOM and the lists are empty. Three
 * fields are renamed on the way: currentCost becomes buyingPrice, basePrice becomes sellingPrice
 * and updatedAt becomes lastUpdated. The costing method and discount policy go through the enum
 * and policy mappers further down. pendingImagePath is not passed here.
 */
fun ProductDto.toDomain(
    bom: BOMDomain? = null,
    batches: List<ProductBatchDomain> = emptyList(),
    updates: List<ProductUpdateDomain> = emptyList()
): ProductDomain {
    return ProductDomain(
        businessId = businessId,
        name = name,
        id = id,
        currentStock = currentStock,
        buyingPrice = currentCost,
        sellingPrice = basePrice,
        resellerPrice = resellerPrice,
        wholesalePrice = wholesalePrice,
        description = description,
        categoryId = categoryId,
        lastUpdated = updatedAt,
        createdAt = createdAt,
        image = image,
        updates = updates,
        isRawMaterial = isRawMaterial,
        isService = isService,
        // Unknown pricing types fall back to FIXED
        servicePricingType = runCatching {
            // valueOf matches the exact, case-sensitive constant name and throws
            // IllegalArgumentException otherwise. runCatching turns that throw into the FIXED
            // fallback, so a lowercase spelling of a valid name also ends up as FIXED.
            ServicePricingType.valueOf(servicePricingType)
        }.getOrDefault(ServicePricingType.FIXED),
        serviceMinimumPrice = serviceMinimumPrice,
        icon = icon,
        bom = bom,
        unit = unit,
        reorderLevel = reorderLevel,
        costingMethod = costingMethod.toDomain(),
        batches = batches,
        discountPolicy = discountPolicy.toDomain(),
        barcode = barcode,
        supplierId = supplierId,
        expiresIn = expiresIn,
        expiryDate = expiryDate,
        locationId = locationId,
        packSize = packSize,
        currentLotNumber = currentLotNumber,
        hasVariants = hasVariants,
        isFavorite = isFavorite,
        isActive = isActive,
        unitLocked = unitLocked,
        stockAlertsMuted = stockAlertsMuted,
        isExpense = isExpense,

    )
}



fun ProductDomain.toDto(): ProductDto {
    // A date-shaped expiresIn is sent as expiryDate instead
    val expiresInValue = expiresIn
    // Regex.matches needs the whole string to fit, so "30 days" is not date-shaped. The check is
    // on shape only, so "9999-99-99" also counts as a date. A null expiresIn gives false.
    val expiresInLooksLikeDate = expiresInValue?.let { datePattern.matches(it) } ?: false
    // A non-blank expiryDate always wins. If expiresIn is also date-shaped in that case, it is
    // sent as null, so its value does not reach the DTO. A blank expiryDate is treated like null
    // and never sent as an empty string.
    val expiryDateValue = if (!expiryDate.isNullOrBlank()) {
        expiryDate
    } else if (expiresInLooksLikeDate) {
        expiresIn
    } else {
        null
    }
    return ProductDto(
        businessId = businessId,
        name = name,
        id = id,
        currentStock = currentStock,
        currentCost = buyingPrice,           // buyingPrice → currentCost
        basePrice = sellingPrice,            // sellingPrice → basePrice
        resellerPrice = resellerPrice,
        wholesalePrice = wholesalePrice,
        description = description,
        categoryId = categoryId,
        image = image,
        updatedAt = lastUpdated,
        createdAt = createdAt,
        isRawMaterial = isRawMaterial,
        isService = isService,
        servicePricingType = servicePricingType.name,
        serviceMinimumPrice = serviceMinimumPrice,
        icon = icon,
        unit = unit,
        reorderLevel = reorderLevel,
        costingMethod = costingMethod.toDto(),
        barcode = barcode,
        supplierId = supplierId,
        expiresIn = if (expiresInLooksLikeDate) null else expiresIn,
        expiryDate = expiryDateValue,
        locationId = locationId,
        packSize = packSize,
        currentLotNumber = currentLotNumber,
        hasVariants = hasVariants,
        discountPolicy = discountPolicy.toDto(),
        isFavorite = isFavorite,
        isActive = isActive,
        unitLocked = unitLocked,
        stockAlertsMuted = stockAlertsMuted,
        isExpense = isExpense

    )
}



/**
 * Flattens a domain product into one local row, with each boolean stored as 1 or 0. Instants are
 * written with toString, which toProductDomain reads back with Instant.parse. Enums are stored by
 * name, and packSize is widened to Long. The row is marked is_synced = 1. The discount policy,
 * BOM, batches and update list are not written into this row.
 */
fun ProductDomain.toLocal(): ProductEntity {
    return ProductEntity(
        id = id,
        businessId = businessId,
        name = name,
        currentStock = currentStock,
        buyingPrice = buyingPrice,
        sellingPrice = sellingPrice,
        resellerPrice = resellerPrice,
        wholesalePrice = wholesalePrice,
        description = description,
        categoryId = categoryId,
        lastUpdated = lastUpdated?.toString(),
        createdAt = createdAt?.toString(),
        image = image,
        pendingImagePath = pendingImagePath,
        isRawMaterial = if (isRawMaterial) 1 else 0,
        isExpense = if(isExpense) 1 else 0,
        isService = if (isService) 1 else 0,
        servicePricingType = servicePricingType.name,
        serviceMinimumPrice = serviceMinimumPrice,
        icon = icon,
        unit = unit,
        reorderLevel = reorderLevel,
        costingMethod = costingMethod.name,
        barcode = barcode,
        supplierId = supplierId,
        expiresIn = expiresIn,
        expiryDate = expiryDate,
        locationId = locationId,
        packSize = packSize?.toLong(),
        currentLotNumber = currentLotNumber,
        hasVariants = if (hasVariants) 1 else 0,
        isFavorite = if (isFavorite) 1 else 0,
        is_synced = 1,
        null,
        is_active = if (isActive) 1 else 0,
        unit_locked = if(unitLocked) 1 else 0,
        stock_alerts_muted = if(stockAlertsMuted) 1 else 0

    )
}

// Quick YYYY-MM-DD check
private val datePattern = Regex("""\d{4}-\d{2}-\d{2}""")

/**
 * Rebuilds a domain product from a local row. The discount policy is not stored in the row, so the
 * caller passes it in; otherwise a default DiscountPolicy() is used. A flag counts as true only
 * when it equals 1L, so a stored 2 reads as false. The BOM, batches and updates are not set here.
 * A malformed timestamp makes Instant.parse throw.
 */
fun ProductEntity.toProductDomain(
    discountPolicy: DiscountPolicy = DiscountPolicy()
): ProductDomain {
    return ProductDomain(
        id                  = this.id,
        businessId          = this.businessId,
        name                = this.name,
        currentStock        = this.currentStock,
        buyingPrice         = this.buyingPrice,
        sellingPrice        = this.sellingPrice,
        resellerPrice       = this.resellerPrice,
        wholesalePrice      = this.wholesalePrice,
        description         = this.description,
        categoryId          = this.categoryId,
        createdAt           = this.createdAt?.let { Instant.parse(it) },
        lastUpdated         = this.lastUpdated?.let { Instant.parse(it) },
        image               = this.image,
        pendingImagePath    = this.pendingImagePath,
        isRawMaterial       = isRawMaterial == 1L,
        isService           = isService == 1L,
        serviceMinimumPrice = this.serviceMinimumPrice,
        servicePricingType  = runCatching {
            // Same FIXED fallback as the remote mapper. costingMethod just below has no such
            // guard: its valueOf throws on any name that is not a CostingMethod constant.
            ServicePricingType.valueOf(this.servicePricingType)
        }.getOrDefault(ServicePricingType.FIXED),
        icon                = this.icon,
        unit                = this.unit,
        reorderLevel        = this.reorderLevel,
        costingMethod       = CostingMethod.valueOf(this.costingMethod),
        barcode             = this.barcode,
        supplierId          = this.supplierId,
        expiresIn           = this.expiresIn,
        expiryDate          = this.expiryDate,
        locationId          = this.locationId,
        packSize            = this.packSize?.toInt(),
        currentLotNumber    = this.currentLotNumber,
        hasVariants         = hasVariants == 1L,
        isFavorite          = isFavorite == 1L,
        isExpense           = isExpense == 1L,
        isActive            = is_active == 1L,
        unitLocked          = unit_locked == 1L,
        stockAlertsMuted    = stock_alerts_muted == 1L,

        discountPolicy      = discountPolicy
    )
}

/**
 * A null bomId from the server becomes an empty string, so the domain item always has a non-null
 * bomId.
 */
fun BOMDtoItem.toDomain(): BOMDomainItem {
    return BOMDomainItem(
        id = id,
        businessId = businessId,
        bomId = bomId?: "",
        rawMaterialId = rawMaterialId,
        quantity = quantity,
        unit = unit
    )
}



/**
 * The BOM row carries no components. The caller maps the item rows separately and passes them in;
 * by default the list is empty. A null bomId becomes "".
 */
fun BOMDto.toDomain(components: List<BOMDomainItem> = emptyList()): BOMDomain {
    return BOMDomain(
        bomId = bomId?: "",
        businessId = businessId,
        components = components
    )
}

/**
 * Only the header fields are sent. Components go out one by one through BOMDomainItem.toDto.
 */
fun BOMDomain.toDto(): BOMDto {
    return BOMDto(
        bomId = bomId,
        businessId = businessId
    )
}

/**
 * As with the DTO, only the header is stored; item rows come from BOMDomainItem.toLocal.
 */
fun BOMDomain.toLocal(): BOMEntity =
    BOMEntity(
        bomId = bomId,
        businessId = businessId
    )

/**
 * Keeps the domain item's id, unlike toLocal below.
 */
fun BOMDomainItem.toDto(): BOMDtoItem {
    return BOMDtoItem(
        id = id,
        businessId = businessId,
        bomId = bomId,
        rawMaterialId = rawMaterialId,
        quantity = quantity,
        unit = unit
    )
}

/**
 * Each call makes a fresh random UUID for the row and ignores the domain id. Storing the same item
 * twice therefore gives two rows with different ids.
 */
fun BOMDomainItem.toLocal(): BOMItemEntity =
    BOMItemEntity(
        id = Uuid.random().toString(),
        businessId = businessId,
        bomId = bomId,
        rawMaterialId = rawMaterialId,
        quantity = quantity,
        unit = unit
    )

// local
fun BOMEntity.toDomain(components: List<BOMDomainItem> = emptyList()): BOMDomain =
    BOMDomain(
        bomId = bomId,
        businessId = businessId,
        components = components
    )

/**
 * The entity id is not passed, so the domain item does not keep the local row's id.
 */
fun BOMItemEntity.toDomain(): BOMDomainItem =
    BOMDomainItem(
        businessId = businessId,
        bomId = bomId,
        rawMaterialId = rawMaterialId,
        quantity = quantity,
        unit = unit
    )

// -----------------------------------------------------
// PRODUCT UPDATE: DTO ↔ DOMAIN
// -----------------------------------------------------

fun ProductUpdateDto.toDomain(): ProductUpdateDomain {
    // updateTime comes from the DTO's updatedAt, falling back to createdAt when it is empty. An
    // empty string gives null, and any other value must be a valid ISO-8601 instant or
    // Instant.parse throws.
    return ProductUpdateDomain(
        id = id,
        businessId = businessId,
        productId = productId,
        userId = userId,
        updatedBy = updatedBy,
        name = name,
        quantityChange = quantityChange,
        totalQuantity = newQuantity,
        updateTime = if (updatedAt.isNotEmpty()) Instant.parse(updatedAt)
            else if (createdAt.isNotEmpty()) Instant.parse(createdAt) else null,
        createdAt = if (createdAt.isNotEmpty()) Instant.parse(createdAt) else null,
        updateType = updateType.toDomain(),
        previousQuantity = previousQuantity,
        reason = reason,
        variantId     = variantId,
        variantLabel  = variantLabel,
        unitCost      = unitCost,
    )
}
// -----------------------------------------------------
// PRODUCT UPDATE: Domain → DTO
// -----------------------------------------------------


fun ProductUpdateDomain.toDto(): ProductUpdateDto {
    return ProductUpdateDto(
        id = id,
        businessId = businessId,
        productId = productId,
        userId = userId,
        name = name,
        quantityChange = quantityChange,
        previousQuantity = previousQuantity,
        newQuantity = totalQuantity,
        updateType = updateType.toDto(),
        // Fallback chain: updatedBy → userId
        updatedBy = updatedBy ?: userId,
        reason = reason,
        // createdAt / updatedAt domain → DTO: use empty string sentinel
        createdAt = createdAt?.let {
            // Going through epoch milliseconds drops precision below a millisecond before
            // formatting. An instant ending in .123456789 seconds is sent as .123.
            Instant.fromEpochMilliseconds(it.toEpochMilliseconds()).toString()
        } ?: "",
        updatedAt = updateTime?.let {
            // A null updateTime is sent as "". When read back, it then falls back to createdAt, so
            // the record returns with updateTime equal to createdAt rather than null.
            Instant.fromEpochMilliseconds(it.toEpochMilliseconds()).toString()
        } ?: "",
        variantId     = variantId,
        variantLabel  = variantLabel,
        unitCost      = unitCost,
    )
}
// -----------------------------------------------------
// UPDATE TYPE ENUM MAPPING
// -----------------------------------------------------

fun UpdateTypeDto.toDomain(): UpdateType {
    // This when covers every enum constant without an else branch. A new UpdateTypeDto constant
    // will not compile until it is mapped here.
    return when (this) {
        UpdateTypeDto.NEW_PRODUCT -> UpdateType.NEW_PRODUCT
        UpdateTypeDto.QUANTITY_ADDED -> UpdateType.QUANTITY_ADDED
        UpdateTypeDto.QUANTITY_USED -> UpdateType.QUANTITY_USED
        UpdateTypeDto.QUANTITY_UPDATED -> UpdateType.QUANTITY_UPDATED
        UpdateTypeDto.PRODUCT_DELETED -> UpdateType.PRODUCT_DELETED
        UpdateTypeDto.PRODUCT_MODIFIED -> UpdateType.PRODUCT_MODIFIED
        UpdateTypeDto.PRICE_UPDATED -> UpdateType.PRICE_UPDATED
        UpdateTypeDto.RESTOCK_RECEIVED -> UpdateType.RESTOCK_RECEIVED
    }
}

fun UpdateType.toDto(): UpdateTypeDto {
    return when (this) {
        UpdateType.NEW_PRODUCT -> UpdateTypeDto.NEW_PRODUCT
        UpdateType.QUANTITY_ADDED -> UpdateTypeDto.QUANTITY_ADDED
        UpdateType.QUANTITY_USED -> UpdateTypeDto.QUANTITY_USED
        UpdateType.QUANTITY_UPDATED -> UpdateTypeDto.QUANTITY_UPDATED
        UpdateType.PRODUCT_DELETED -> UpdateTypeDto.PRODUCT_DELETED
        UpdateType.PRODUCT_MODIFIED -> UpdateTypeDto.PRODUCT_MODIFIED
        UpdateType.PRICE_UPDATED -> UpdateTypeDto.PRICE_UPDATED
        UpdateType.RESTOCK_RECEIVED -> UpdateTypeDto.RESTOCK_RECEIVED
    }
}

/**
 * createdAt and updatedAt pass through without conversion; updatedAt goes into the domain field
 * updateAt. Only expiresAt is parsed, and a malformed value makes Instant.parse throw.
 */
fun ProductBatchDto.toDomain(): ProductBatchDomain =
    ProductBatchDomain(
        batchId = batchId,
        businessId = businessId,
        productId = productId,
        batchNumber = batchNumber,
        originalQuantity = originalQuantity,
        remainingQuantity = remainingQuantity,
        unitCost = unitCost,
        totalCost = totalCost,
        createdAt = createdAt,
        updateAt = updatedAt,
        lotNumber = lotNumber,
        expiresAt = expiresAt?.let { Instant.parse(it) }
    )


/**
 * expiresAt is written as an ISO-8601 string with Instant.toString, which the DTO mapper above
 * parses back.
 */
fun ProductBatchDomain.toDto(): ProductBatchDto =
    ProductBatchDto(
        batchId = batchId,
        businessId = businessId,
        productId = productId,
        batchNumber = batchNumber,
        originalQuantity = originalQuantity,
        remainingQuantity = remainingQuantity,
        unitCost = unitCost,
        totalCost = totalCost,
        createdAt = createdAt,
        updatedAt = updateAt,
        lotNumber = lotNumber,
        expiresAt = expiresAt?.toString()
    )
fun DiscountPolicyDto.toDomain(): DiscountPolicy =
    DiscountPolicy(
        discountId = discountId,
        businessId = businessId,
        productId = productId,
        type = type.toDomain(),
        minimumAllowedPrice = minimumAllowedPrice,
        allowNegotiation = allowNegotiation
    )

fun DiscountPolicy.toDto(): DiscountPolicyDto =
    DiscountPolicyDto(
        discountId = discountId,
        businessId = businessId,
        productId = productId,
        type = type.toDto(),
        minimumAllowedPrice = minimumAllowedPrice,
        allowNegotiation = allowNegotiation
    )

/**
 * Only 1L counts as allowing negotiation; 0 or any other stored value reads as false.
 */
fun DiscountPolicyEntity.toDomain(): DiscountPolicy =
    DiscountPolicy(
        discountId = discountId,
        businessId = businessId,
        productId = productId,
        type = DiscountType.valueOf(type),    // throws if the stored string doesn't match an enum name exactly
        minimumAllowedPrice = minimumAllowedPrice,
        allowNegotiation = allowNegotiation == 1L
    )

fun DiscountPolicy.toLocal(): DiscountPolicyEntity =
    DiscountPolicyEntity(
        discountId = discountId,
        businessId = businessId,
        productId = productId,
        type = type.name,
        minimumAllowedPrice = minimumAllowedPrice,
        allowNegotiation = if (allowNegotiation) 1L else 0L
    )

/**
 * This and the next three enum mappers are exhaustive whens with no else branch. Adding a constant
 * on either side fails to compile until every matching mapper handles it.
 */
fun CostingMethodDto.toDomain(): CostingMethod =
    when (this) {
        CostingMethodDto.FIFO             -> CostingMethod.FIFO
        CostingMethodDto.LIFO             -> CostingMethod.LIFO
        CostingMethodDto.WEIGHTED_AVERAGE -> CostingMethod.WEIGHTED_AVERAGE
    }

/**
 * Used by ProductDomain.toDto. toLocal stores the costing method by name instead.
 */
fun CostingMethod.toDto(): CostingMethodDto =
    when (this) {
        CostingMethod.FIFO             -> CostingMethodDto.FIFO
        CostingMethod.LIFO             -> CostingMethodDto.LIFO
        CostingMethod.WEIGHTED_AVERAGE -> CostingMethodDto.WEIGHTED_AVERAGE
    }
fun DiscountTypeDto.toDomain(): DiscountType =
    when (this) {
        DiscountTypeDto.FIXED    -> DiscountType.FIXED
        DiscountTypeDto.FLEXIBLE -> DiscountType.FLEXIBLE
    }

/**
 * DiscountPolicy.toDto calls this for the policy type.
 */
fun DiscountType.toDto(): DiscountTypeDto =
    when (this) {
        DiscountType.FIXED    -> DiscountTypeDto.FIXED
        DiscountType.FLEXIBLE -> DiscountTypeDto.FLEXIBLE
    }
/**
 * batchNumber is widened from Int to Long for storage. expiresAt becomes an ISO string. The row is
 * marked synced with no sync error.
 */
fun ProductBatchDomain.toLocal(): ProductBatchEntity {
    return ProductBatchEntity(
        batchId = this.batchId,
        businessId = this.businessId,
        productId = this.productId,
        batchNumber = this.batchNumber.toLong(),
        originalQuantity = this.originalQuantity,
        remainingQuantity = this.remainingQuantity,
        unitCost = this.unitCost,
        totalCost = this.totalCost,
        createdAt = this.createdAt,
        updateAt = this.updateAt,
        lotNumber = this.lotNumber,
        expiresAt = this.expiresAt?.toString(),
        is_synced = 1,
        sync_error = null

    )
}

/**
 * Long.toInt keeps only the low 32 bits. Only batch numbers that started as Int values come back
 * unchanged. expiresAt is parsed with Instant.parse.
 */
fun ProductBatchEntity.toDomain():ProductBatchDomain{
    return ProductBatchDomain(
        batchId = this.batchId,
        businessId = this.businessId,
        productId = this.productId,
        batchNumber = this.batchNumber.toInt(),
        originalQuantity = this.originalQuantity,
        remainingQuantity = this.remainingQuantity,
        unitCost = this.unitCost,
        totalCost = this.totalCost,
        createdAt = this.createdAt,
        updateAt = this.updateAt,
        lotNumber = this.lotNumber,
        expiresAt = this.expiresAt?.let { Instant.parse(it) }
    )
}
fun ProductUpdateDomain.toLocal(): ProductUpdateEntity =
    ProductUpdateEntity(
        id               = id,
        businessId       = businessId,
        productId        = productId,
        userId           = userId,
        name             = name,
        quantityChange   = quantityChange,

        // A missing totalQuantity is stored as 0.0.
        totalQuantity    = totalQuantity ?: 0.0,

        reason           = reason,

        updateTime       = updateTime?.toString(),
        createdAt        = createdAt?.toString(),
        updateType       = updateType.name,   // enum → string
        previousQuantity = previousQuantity,

        // Local-only sync metadata.
        is_synced         = 1,
        sync_error       = null,

        variantId       = variantId,
        variantLabel    = variantLabel,
        unitCost        = unitCost,
    )

// Local → Domain.
//
// Notable transformations:
//   - updateTime / createdAt are stored as Strings locally → parse to Instant
//   - updateType is stored as String locally → parse back to enum
//   - variantId / variantLabel / unitCost carry through unchanged
//
fun ProductUpdateEntity.toDomain(): ProductUpdateDomain =
    ProductUpdateDomain(
        id               = id,
        businessId       = businessId,
        productId        = productId,
        userId           = userId,
        updatedBy        = null,                    // not stored locally
        name             = name,
        quantityChange   = quantityChange,
        totalQuantity    = totalQuantity,
        previousQuantity = previousQuantity,
        reason           = reason,
        updateTime       = updateTime?.let { Instant.parse(it) },
        createdAt        = createdAt?.let  { Instant.parse(it) },
        updateType       = UpdateType.valueOf(updateType),
        variantId        = variantId,
        variantLabel     = variantLabel,
        unitCost         = unitCost,
    )

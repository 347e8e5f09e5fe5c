/*
 * Converts inventory movement records between the network DTO, the local database entity and the
 * domain model, with the domain type as the hub that each side maps to and from. Outside the
 * domain, the movement type travels as a string; inside it, the type is a MovementType enum.
 * Quantity is an Int in the domain but a Long in the entity.
 */
package com.garmenix.project.business.supermarket.data.mapper

import com.garmenix.project.business.supermarket.data.dto.InventoryMovementDto
import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.business.supermarket.domain.MovementType
import com.garmenix.project.database.InventoryMovementEntity

/**
 * Copies fields one to one from the snake_case DTO. A movement_type string that matches no
 * MovementType constant name exactly is read as STOCK_IN instead of failing the whole conversion;
 * since valueOf is case-sensitive, a lowercase name also takes this fallback.
 */
fun InventoryMovementDto.toDomain(): InventoryMovementDomain {
    return InventoryMovementDomain(
        id = id,
        businessId = business_id,
        productId = product_id,
        productName = product_name,
        movementType = try { MovementType.valueOf(movement_type) } catch (e: Exception) { MovementType.STOCK_IN },
        quantity = quantity,
        fromLocation = from_location,
        toLocation = to_location,
        reason = reason,
        reference = reference,
        userId = user_id,
        userName = user_name,
        costPrice = cost_price,
        timestamp = timestamp,
        notes = notes
    )
}

/**
 * The same STOCK_IN fallback applies to an unmatched movementType. The Long quantity is narrowed
 * with toInt(), which keeps only the low 32 bits, so a stored value above Int.MAX_VALUE comes back
 * wrapped.
 */
fun InventoryMovementEntity.toDomain(): InventoryMovementDomain {
    return InventoryMovementDomain(
        id = id,
        businessId = businessId,
        productId = productId,
        productName = productName,
        movementType = try { MovementType.valueOf(movementType) } catch (e: Exception) { MovementType.STOCK_IN },
        quantity = quantity.toInt(),
        fromLocation = fromLocation,
        toLocation = toLocation,
        reason = reason,
        reference = reference,
        userId = userId,
        userName = userName,
        costPrice = costPrice,
        timestamp = timestamp,
        notes = notes
    )
}

/**
 * Writes movementType as its enum constant name, the exact form valueOf accepts, so a domain value
 * survives a trip to the DTO and back unchanged.
 */
fun InventoryMovementDomain.toDto(): InventoryMovementDto {
    return InventoryMovementDto(
        id = id,
        business_id = businessId,
        product_id = productId,
        product_name = productName,
        movement_type = movementType.name,
        quantity = quantity,
        from_location = fromLocation,
        to_location = toLocation,
        reason = reason,
        reference = reference,
        user_id = userId,
        user_name = userName,
        cost_price = costPrice,
        timestamp = timestamp,
        notes = notes
    )
}

/**
 * Widens quantity to Long, which loses nothing; all other fields are copied as they are.
 */
fun InventoryMovementDomain.toLocal(): InventoryMovementEntity {
    return InventoryMovementEntity(
        id = id,
        businessId = businessId,
        productId = productId,
        productName = productName,
        movementType = movementType.name,
        quantity = quantity.toLong(),
        fromLocation = fromLocation,
        toLocation = toLocation,
        reason = reason,
        reference = reference,
        userId = userId,
        userName = userName,
        costPrice = costPrice,
        timestamp = timestamp,
        notes = notes
    )
}
